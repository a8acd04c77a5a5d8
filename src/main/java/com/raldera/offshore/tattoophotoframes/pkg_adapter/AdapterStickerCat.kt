/*
 * Binds sticker categories to cells that each take a fixed share of the screen width. A bottom bar
 * marks the selected category, and Glide loads each icon from the sticker category directory.
 * Selection is read from each entry's is_selected flag on every bind, so code that changes it
 * updates the list and then notifies the adapter. GlobalMethodClass is created in init and
 * supplies the directory used in each path.
 */
package com.raldera.offshore.tattoophotoframes.pkg_adapter

import android.app.Activity
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.raldera.offshore.tattoophotoframes.R
import com.raldera.offshore.tattoophotoframes.pkg_Model.StickerStuffCatModel
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalMethodClass

import java.io.File

class AdapterStickerCat(var activity: Activity, var stickerStuffCatModel: List<StickerStuffCatModel>) :
        RecyclerView.Adapter<AdapterStickerCat.CurrencyViewHolder>() {
    var globalMethodClass: GlobalMethodClass
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CurrencyViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.layout_stickercat_row, viewGroup, false)
        return CurrencyViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: CurrencyViewHolder, position: Int) {
        // Each category cell takes a quarter of the screen width
        val screenWidth = activity.resources.displayMetrics.widthPixels
        // Integer division drops the remainder: 1080 pixels give 270-pixel cells, and 1082 pixels
        // also give 270, leaving 2 pixels unused across the row.
        val width = screenWidth / 4
        viewHolder.ll_emoji.layoutParams.width = width
        // requestLayout makes the new width take effect on views that were already laid out, as
        // recycled holders have been.
        viewHolder.ll_emoji.requestLayout()
        // Both branches are needed because a recycled holder may still show the bar from its
        // previous category.
        if (stickerStuffCatModel[position].is_selected) {
            viewHolder.bottom_view.visibility = View.VISIBLE
        } else {
            viewHolder.bottom_view.visibility = View.GONE
        }

        // Unlike the sticker cells, this path has no category subfolder: the icon file sits
        // directly in the sticker category directory.
        Glide.with(activity)
                .load(globalMethodClass.get_stickercat_dir() + File.separator + stickerStuffCatModel[position].photo)
                .apply(RequestOptions())
                .into(viewHolder.iv_emoji)
    }

    override fun getItemCount(): Int {
        return stickerStuffCatModel.size
    }

    inner class CurrencyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ll_emoji: LinearLayout = view.findViewById(R.id.ll_emoji)
        val bottom_view: View = view.findViewById(R.id.bottom_view)
        val iv_emoji: ImageView = view.findViewById(R.id.iv_emoji)

    }

    var displaymetrics: DisplayMetrics = activity.resources.displayMetrics

    init {
        globalMethodClass = GlobalMethodClass(activity)
    }
}
