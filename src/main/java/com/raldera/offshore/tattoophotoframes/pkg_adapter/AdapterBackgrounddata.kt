/*
 * Shows background thumbnails as a RecyclerView grid, one row per ModelBackgrounddata entry. Each
 * bind works out the cell size from the display width and the screen size from GlobalMethodClass,
 * then resizes the row container. Glide then loads the image from photo_url1 joined to photo1 with
 * a file separator. The display metrics and the helper are captured once in init.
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
import com.raldera.offshore.tattoophotoframes.pkg_Model.ModelBackgrounddata
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalMethodClass
import java.io.File

class AdapterBackgrounddata constructor(var activity: Activity, var bgModel: List<ModelBackgrounddata>) : RecyclerView.Adapter<AdapterBackgrounddata.CurrencyViewHolder>() {
    var globalMethodClass: GlobalMethodClass
    /**
     * Cell size in pixels, overwritten on every bind, so it always holds the size from the latest
     * bind.
     */
    var width_item = 0
    var height_item = 0
    var displaymetrics: DisplayMetrics

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurrencyViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_bgdata_row, parent, false)
        return CurrencyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return bgModel.size
    }

    override fun onBindViewHolder(holder: CurrencyViewHolder, position: Int) {
        // Larger screens fit as many 100dp columns as possible, smaller ones use three
        val grid_width = displaymetrics.widthPixels - dpToPx(6)
        // Counts how many 100dp columns fit: 1080px at density 3 gives (1080 - 18) / 300 = 3.54,
        // truncated to 3.
        val grid_columns_count = (grid_width / (100 * activity.resources.displayMetrics.density)).toInt()
        val grid_item_width = if (globalMethodClass.screeninches > 5.0) {
            grid_width / grid_columns_count
        } else {
            grid_width / 3
        }
        // Width gains 5dp, and height loses 5dp but gains 50dp: a 354px cell at density 3 becomes
        // 369 by 489.
        width_item = grid_item_width + dpToPx(5)
        height_item = grid_item_width - dpToPx(5) + dpToPx(50)
        holder.ll_main.setTag(position)
        holder.ll_main.getLayoutParams().width = width_item
        holder.ll_main.getLayoutParams().height = height_item
        // The layout params are changed in place, so a new layout pass is needed before a recycled
        // row takes the new size.
        holder.ll_main.requestLayout()
        // With memory caching skipped and DiskCacheStrategy.NONE, the image is fetched and decoded
        // again on every bind, at the cell size.
        Glide.with(activity)
            .load(bgModel.get(position).photo_url1 + File.separator + bgModel.get(position).photo1)
            .apply(
                RequestOptions().override(width_item, height_item).fitCenter().skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
            )
            .into(holder.thumbnails_imageView);

    }

    /**
     * Uses the system density and truncates the result, so 5dp at density 2.625 gives 13.
     */
    fun dpToPx(dp: Int): Int {
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }

    inner class CurrencyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ll_main: LinearLayout = view.findViewById(R.id.bg_ll_main)
        val thumbnails_imageView: ImageView = view.findViewById(R.id.bg_thumbnails_imageView)

    }

    /**
     * Runs after the constructor properties are set, so both fields are ready before any bind.
     */
    init {
        globalMethodClass = GlobalMethodClass(activity)
        displaymetrics = activity.getResources().getDisplayMetrics()
    }
}
