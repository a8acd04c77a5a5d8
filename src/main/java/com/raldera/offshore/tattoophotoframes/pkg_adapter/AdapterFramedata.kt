/*
 * Backs a RecyclerView grid of frame thumbnails. Each cell is sized at bind time from the screen
 * width and from the screen size that GlobalMethodClass reports, and then Glide loads the frame
 * image into it. Item width and height are recomputed on every bind and stored in shared fields,
 * which the Glide request reads right after. Images load with no memory or disk cache, so each
 * bind fetches the file again.
 */
package com.raldera.offshore.tattoophotoframes.pkg_adapter

import android.app.Activity
import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.raldera.offshore.tattoophotoframes.R
import com.raldera.offshore.tattoophotoframes.pkg_Model.ModelFramedata
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalMethodClass

import java.io.File

class AdapterFramedata(var activity: Activity, var costumeModel: List<ModelFramedata>) :
    RecyclerView.Adapter<AdapterFramedata.CurrencyViewHolder>() {
    /**
     * Overwritten on every bind, so they carry only the size of the row bound most recently.
     */
    var width_item: Int = 0
    var height_item: Int = 0
    var displaymetrics: DisplayMetrics
    /**
     * Only its screeninches value is read, to choose between width-based sizing and fixed
     * three-column sizing.
     */
    var globalMethodClass: GlobalMethodClass = GlobalMethodClass(activity)

    init {
        // Captured once, so widthPixels reflects the screen width at construction time.
        displaymetrics = activity.resources.displayMetrics

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurrencyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_framedata_row, parent, false)
        return CurrencyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return costumeModel.size
    }

    override fun onBindViewHolder(holder: CurrencyViewHolder, position: Int) {
        // Example: a 1080px-wide screen at density 3 gives grid_width = 1080 - 18 = 1062, and column =
        // 1062 / 300 = 3.
        val grid_width = displaymetrics.widthPixels - dpToPx(6)
        // Number of 100dp-wide columns that fit across the screen
        val column = (grid_width / (100 * activity.resources.displayMetrics.density)).toInt()
        // Above 5 inches the column count comes from the width. Otherwise three columns are used.
        // With grid_width = 1062 this gives 1062 / 3 + 15 = 369px wide and 354 - 15 + 150 = 489px tall.
        if (globalMethodClass.screeninches > 5) {
            width_item = grid_width / column + dpToPx(5)
            height_item = grid_width / column - dpToPx(5) + dpToPx(50)
        } else {
            width_item = grid_width / 3 + dpToPx(5)
            height_item = grid_width / 3 - dpToPx(5) + dpToPx(50)
        }
        holder.ll_main.tag = position
        // The existing layout params are edited in place, which does not trigger a new layout by
        // itself, hence the requestLayout call.
        holder.ll_main.layoutParams.width = width_item
        holder.ll_main.layoutParams.height = height_item
        holder.ll_main.requestLayout()
        // The path is photo_url and photo joined with the platform separator. override makes Glide
        // decode at the cell size, fitCenter keeps the whole frame visible, and both caches are
        // bypassed.
        Glide.with(activity)
            .load(costumeModel[position].photo_url + File.separator + costumeModel[position].photo)
            .apply(
                RequestOptions()
                    .override(width_item, height_item)
                    .fitCenter()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
            )
            .into(holder.thumbnails_imageView)
    }

    /**
     * Scales by the system display density and truncates, so at density 2.625 5dp gives 13px
     * rather than 13.125.
     */
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    /**
     * ll_main is the row container that gets resized, and thumbnails_imageView receives the frame
     * image.
     */
    inner class CurrencyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ll_main: LinearLayout = view.findViewById(R.id.ll_main)
        val thumbnails_imageView: ImageView = view.findViewById(R.id.thumbnails_imageView)
    }
}
