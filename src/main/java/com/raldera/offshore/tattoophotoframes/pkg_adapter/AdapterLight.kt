/*
 * Binds a list of ModelLight entries to rows inflated from layout_light_row, one row per entry.
 * Each bind sets the selection marker from the entry's is_selected flag and, for every position
 * after the first, loads the entry's thumbnail through Glide. Selection lives only in the shared
 * list, so code that changes an is_selected flag must also notify the adapter before the rows show
 * the change.
 */
package com.raldera.offshore.tattoophotoframes.pkg_adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.raldera.offshore.tattoophotoframes.R
import com.raldera.offshore.tattoophotoframes.pkg_Model.ModelLight

class AdapterLight(var activity: Activity, var brokenLightModel: List<ModelLight>) :
        RecyclerView.Adapter<AdapterLight.CurrencyViewHolder>() {

    /**
     * Looks up the three child views once per inflated row, so rebinding a recycled row needs no
     * further searches.
     */
    inner class CurrencyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_noeffect: TextView = view.findViewById(R.id.tv_noeffect)
        val iv_effects: ImageView = view.findViewById(R.id.iv_effects)
        val iv_selected: ImageView = view.findViewById(R.id.iv_selected)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurrencyViewHolder {

        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_light_row, parent, false)

        return CurrencyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: CurrencyViewHolder, position: Int) {


        // Both branches set visibility because holders are recycled; setting it only when selected
        // would leave an old marker showing on a reused row.
        if (brokenLightModel[position].is_selected) {
            holder.iv_selected.visibility = View.VISIBLE
        } else {
            holder.iv_selected.visibility = View.GONE
        }
        // The first entry stands for "no effect" and shows text instead of a thumbnail
        if (position == 0) {
            holder.iv_effects.visibility = View.GONE
            holder.tv_noeffect.visibility = View.VISIBLE
        } else {
            holder.iv_effects.visibility = View.VISIBLE
            holder.tv_noeffect.visibility = View.GONE
            // The load is sized to 100 by 100 pixels, so Glide decodes a small bitmap instead of
            // the full image for each row.
            Glide.with(activity)
                    .load(brokenLightModel[position].thumbnail)
                    .apply(RequestOptions()
                            .override(100, 100)).into(holder.iv_effects)
        }


    }

    override fun getItemCount(): Int {
        return brokenLightModel.size
    }
}
