/*
 * Shows the stickers of a category as cells, each loaded by Glide from a file path joined from the
 * sticker category directory, the entry's category_name and its photo name. globalMethodClass has
 * no initializer and is assigned in the init block during construction, so it is set before
 * RecyclerView first calls onBindViewHolder.
 */
package com.raldera.offshore.tattoophotoframes.pkg_adapter

import android.app.Activity
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.raldera.offshore.tattoophotoframes.R
import com.raldera.offshore.tattoophotoframes.pkg_Model.StickerStuffModel
import com.raldera.offshore.tattoophotoframes.pkg_utility.DatabaseHelperClass
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalMethodClass

import java.io.File

class AdapterSticker(var activity: Activity, var stickerStuffModel: List<StickerStuffModel>) :
        RecyclerView.Adapter<AdapterSticker.CurrencyViewHolder>() {
    var globalMethodClass: GlobalMethodClass
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CurrencyViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.layout_sticker_row, viewGroup, false)
        return CurrencyViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: CurrencyViewHolder, position: Int) {
        // For example, category_name "hearts" and photo "h1.png" give the category directory
        // followed by /hearts/h1.png; the empty RequestOptions adds no extra settings to the load.
        Glide.with(activity)
                .load(globalMethodClass.get_stickercat_dir() + File.separator + stickerStuffModel[position].category_name + File.separator + stickerStuffModel[position].photo)
                .apply(RequestOptions())
                .into(viewHolder.thumbnails_imageView)
    }

    override fun getItemCount(): Int {
        return stickerStuffModel.size
    }

    inner class CurrencyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnails_imageView: ImageView = view.findViewById(R.id.thumbnails_imageView)
    }

    var databaseHelperClass: DatabaseHelperClass
    var displaymetrics: DisplayMetrics = activity.resources.displayMetrics

    /**
     * Kotlin runs this block after the property initializers declared above it, and both helpers
     * are built from the activity passed to the constructor.
     */
    init {
        globalMethodClass = GlobalMethodClass(activity)
        databaseHelperClass = DatabaseHelperClass(this.activity)
    }
}
