package com.raldera.offshore.tattoophotoframes.change_language.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.raldera.offshore.tattoophotoframes.R
import com.raldera.offshore.tattoophotoframes.change_language.Change_Language
import com.raldera.offshore.tattoophotoframes.change_language.Models.All_Language

/**
 * Flag, name and a mark on the saved language; a tap sets that language.
 */
class Languages_Adapter(val activity: Change_Language, val languages: ArrayList<All_Language>) : BaseAdapter() {

    override fun getCount(): Int = languages.size

    override fun getItem(position: Int): Any = languages[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(activity).inflate(R.layout.language_row, parent, false)
        val language = languages[position]
        view.findViewById<ImageView>(R.id.iv_flag)!!.setImageResource(language.flag)
        view.findViewById<TextView>(R.id.tv_language)!!.text = language.name
        view.findViewById<ImageView>(R.id.iv_selected)!!.visibility =
            if (language.is_selected == "true") View.VISIBLE else View.INVISIBLE
        view.setOnClickListener { activity.getNameOfLanguage(language.name) }
        return view
    }
}
