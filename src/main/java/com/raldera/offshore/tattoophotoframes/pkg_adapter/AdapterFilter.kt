/*
 * Backs a RecyclerView of filter previews. The constructor decodes one bundled sample image, runs
 * each of sixteen filters on it in turn and keeps every result in its own field. Binding picks a
 * bitmap by position, with position 0 showing the unfiltered sample, and shows or hides a
 * selection marker from the item's is_selected flag. All filtering happens once, up front, so
 * scrolling only swaps ready bitmaps into views.
 */
package com.raldera.offshore.tattoophotoframes.pkg_adapter

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.raldera.offshore.tattoophotoframes.MainActivity
import com.raldera.offshore.tattoophotoframes.R
import com.raldera.offshore.tattoophotoframes.pkg_Model.ModelFilter

class AdapterFilter
    (var activity: Activity, var effectModel: List<ModelFilter>) :
    RecyclerView.Adapter<AdapterFilter.CurrencyViewHolder>() {

    // Unfiltered sample image, and the input to every filter. While it is null, onBindViewHolder
    // sets no image at all.
    private var icon: Bitmap?
    var mbitmap1: Bitmap
    // Together with mbitmap1, these hold the filtered previews for positions 1 to 16, one field
    // per position.
    var mbitmap2: Bitmap
    var mbitmap3: Bitmap
    var mbitmap4: Bitmap
    var mbitmap5: Bitmap
    var mbitmap6: Bitmap
    var mbitmap7: Bitmap
    var mbitmap8: Bitmap
    var mbitmap9: Bitmap
    var mbitmap10: Bitmap
    var mbitmap11: Bitmap
    var mbitmap12: Bitmap
    var mbitmap13: Bitmap
    var mbitmap14: Bitmap
    var mbitmap15: Bitmap
    var mbitmap16: Bitmap

    // Runs before any binding, so constructing the adapter costs sixteen filter passes on the
    // calling thread.
    init {
        icon = BitmapFactory.decodeFile(MainActivity.path)
        // Previews are always rendered from the bundled sample image
        icon = BitmapFactory.decodeResource(activity.resources, R.drawable.effect_def)
        // Each cached bitmap is the sample with filter N applied once, and onBindViewHolder shows
        // it as it is, so the preview matches what the filter does to the photo.
        mbitmap1 = effectModel.get(1).photoFilter.one(activity, icon)
        // List index N is paired with the filter method for N, so the model list must keep its
        // filters in this order. Reading index 16 means the list needs at least 17 entries, or
        // construction throws IndexOutOfBoundsException.
        mbitmap2 = effectModel[2].photoFilter.two(activity, icon)
        mbitmap3 = effectModel[3].photoFilter.three(activity, icon)
        mbitmap4 = effectModel[4].photoFilter.four(activity, icon)
        mbitmap5 = effectModel[5].photoFilter.five(activity, icon)
        mbitmap6 = effectModel[6].photoFilter.six(activity, icon)
        mbitmap7 = effectModel[7].photoFilter.seven(activity, icon)
        mbitmap8 = effectModel[8].photoFilter.eight(activity, icon)
        mbitmap9 = effectModel[9].photoFilter.nine(activity, icon)
        mbitmap10 = effectModel[10].photoFilter.ten(activity, icon)
        mbitmap11 = effectModel[11].photoFilter.eleven(activity, icon)
        mbitmap12 = effectModel[12].photoFilter.twelve(activity, icon)
        mbitmap13 = effectModel[13].photoFilter.thirteen(activity, icon)
        mbitmap14 = effectModel[14].photoFilter.fourteen(activity, icon)
        mbitmap15 = effectModel[15].photoFilter.fifteen(activity, icon)
        mbitmap16 = effectModel[16].photoFilter.sixteen(activity, icon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurrencyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_filter_row, parent, false)
        return CurrencyViewHolder(itemView)
    }

    // Counts every model entry, but only positions 0 to 16 have a preview to show.
    override fun getItemCount(): Int {
        return effectModel.size
    }

    override fun onBindViewHolder(holder: CurrencyViewHolder, position: Int) {
        // Both branches set visibility because holders are recycled. Leaving one out would let a
        // reused row keep the previous item's marker state.
        if (effectModel[position].is_selected) {
            holder.iv_selected.visibility = View.VISIBLE
        } else {
            holder.iv_selected.visibility = View.GONE
        }
        if (icon != null) {
            // Position 0 shows the untouched sample as the no-filter choice. A position above 16
            // matches no branch and keeps whatever image the recycled view last had.
            when (position) {
                0 -> holder.iv_effects.setImageBitmap(icon)
                1 -> holder.iv_effects.setImageBitmap(mbitmap1)
                2 -> holder.iv_effects.setImageBitmap(mbitmap2)
                3 -> holder.iv_effects.setImageBitmap(mbitmap3)
                4 -> holder.iv_effects.setImageBitmap(mbitmap4)
                5 -> holder.iv_effects.setImageBitmap(mbitmap5)
                6 -> holder.iv_effects.setImageBitmap(mbitmap6)
                7 -> holder.iv_effects.setImageBitmap(mbitmap7)
                8 -> holder.iv_effects.setImageBitmap(mbitmap8)
                9 -> holder.iv_effects.setImageBitmap(mbitmap9)
                10 -> holder.iv_effects.setImageBitmap(mbitmap10)
                11 -> holder.iv_effects.setImageBitmap(mbitmap11)
                12 -> holder.iv_effects.setImageBitmap(mbitmap12)
                13 -> holder.iv_effects.setImageBitmap(mbitmap13)
                14 -> holder.iv_effects.setImageBitmap(mbitmap14)
                15 -> holder.iv_effects.setImageBitmap(mbitmap15)
                16 -> holder.iv_effects.setImageBitmap(mbitmap16)
            }
        }
    }

    // Looks up the preview image and the selection marker once per inflated row.
    inner class CurrencyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iv_effects: ImageView = view.findViewById(R.id.iv_effects)
        val iv_selected: ImageView = view.findViewById(R.id.iv_selected)
    }
}
