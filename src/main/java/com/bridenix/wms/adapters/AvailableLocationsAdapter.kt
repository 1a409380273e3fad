/*
 * Lists regions as rows showing each region's name and its site count, and passes the tapped
 * region to the caller's listener. Rows are inflated from one layout, and each holder finds its
 * two text views once. Each bind fills them from the entry at that position and attaches a click
 * handler for that entry.
 */
package com.bridenix.wms.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bridenix.wms.R
import com.bridenix.wms.models.AvailableRegionLocationsModels.Data

class AvailableLocationsAdapter(
    var context: Context,
    var list: List<Data>,
    var listener: OnItemClickListener,
) :
    RecyclerView.Adapter<AvailableLocationsAdapter.AvailableLocationHolder>() {

    interface OnItemClickListener {
        fun onClick(data: Data)
    }

    inner class AvailableLocationHolder(var view: View) : RecyclerView.ViewHolder(view) {
        val availableLocationsNameTv: TextView = view.findViewById(R.id.availableLocationsNameTv)
        val availableLocationsNameCountTv: TextView = view.findViewById(R.id.availableLocationsNameCountTv)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvailableLocationHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.available_location_row_layout, parent, false)
        return AvailableLocationHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: AvailableLocationHolder, position: Int) {
        val data = list[position]
        // The text property takes a CharSequence, so the numeric site count is turned into a
        // string first; a count of 12 shows as "12".
        holder.availableLocationsNameCountTv.text = data.sites_count.toString()
        holder.availableLocationsNameTv.text = data.region_name
        // The handler captures this row's region record, so a tap reports the region that was
        // bound here.
        holder.itemView.setOnClickListener {
            listener.onClick(data)
        }

    }
}
