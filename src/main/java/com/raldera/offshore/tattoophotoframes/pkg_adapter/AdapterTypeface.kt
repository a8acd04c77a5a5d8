/*
 * Lists font names and renders each row's text in its own typeface. Names come from typefacemodel
 * and asset file names from the font_type string array at the same position, so both arrays must
 * line up, and font_type needs at least as many entries as typefacemodel. Typefaces are loaded
 * from assets on first use and kept in an LruCache.
 */
package com.raldera.offshore.tattoophotoframes.pkg_adapter

import android.app.Activity
import android.graphics.Typeface
import android.util.LruCache
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.raldera.offshore.tattoophotoframes.R
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalMethodClass

class AdapterTypeface(var activity: Activity,
                      var typefacemodel: Array<String>) : RecyclerView.Adapter<AdapterTypeface.CurrencyViewHolder>() {

    var globalMethodClass: GlobalMethodClass = GlobalMethodClass(activity)

    var mCache: LruCache<String, Typeface>

    init {
        val fontTypeArray = activity.resources.getStringArray(R.array.font_type)
        // Sizing the cache to the number of font files lets every font stay cached, so each asset
        // is read at most once per adapter; an empty font_type array would give a max size of 0,
        // which LruCache rejects.
        mCache = LruCache(fontTypeArray.size)
    }

    inner class CurrencyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_typeface: TextView = view.findViewById(R.id.tv_typeface)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurrencyViewHolder {

        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_typeface_row, parent, false)


        return CurrencyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: CurrencyViewHolder, position: Int) {

        holder.tv_typeface.text = typefacemodel[position]
        // The position indexes font_type directly, so row 3 shows typefacemodel[3] in the font
        // file named by font_type[3].
        holder.tv_typeface.typeface = getTypeface(activity.resources.getStringArray(R.array.font_type)[position])

    }

    override fun getItemCount(): Int {
        return typefacemodel.size
    }


    // Loads a font from the assets once and serves it from the cache afterwards
    private fun getTypeface(filename: String): Typeface {

        // A cache miss returns null, which sends the lookup to the asset loader below.
        var typeface = mCache[filename]

        if (null == typeface) {

            typeface = Typeface.createFromAsset(activity.assets, filename)

            mCache.put(filename, typeface)
        }

        return typeface
    }
}
