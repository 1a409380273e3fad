/*
 * Shows a list of sites as rows of name, address, region with country, and distance, and reports
 * the tapped site to the caller. onCreateViewHolder inflates one row layout, and each holder looks
 * up its four text views once. onBindViewHolder then fills those views from the site at that
 * position and sets a click handler that hands that same site object to the listener.
 */
package com.bridenix.wms.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bridenix.wms.R
import com.bridenix.wms.models.AvailableRegionListModels.Data

class AvailableLocationSiteAdapter(
    var context: Context, val data: List<Data>,
    var listener: AvailableLocationSiteAdapter.OnItemClickListener

) :
    RecyclerView.Adapter<AvailableLocationSiteAdapter.AvailableLocationSiteHolder>() {

    /**
     * Callback supplied by the caller; it receives the whole site record for the tapped row, not
     * just its position.
     */
    interface OnItemClickListener {
        fun onClick(data: Data)
    }

    inner class AvailableLocationSiteHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var tvAvailableLocationsNameTv: TextView = view.findViewById(R.id.tvAvailableLocationsNameTv)
        var tvAvailableLocationsSiteAddressName: TextView =
            view.findViewById(R.id.tvAvailableLocationsSiteAddressName)
        var tvAvailableLocationsSiteCountryName: TextView =
            view.findViewById(R.id.tvAvailableLocationsSiteCountryName)
        var tvDistance: TextView =
            view.findViewById(R.id.tvDistance)


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvailableLocationSiteHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.available_location_site_row_layout, parent, false)
        return AvailableLocationSiteHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: AvailableLocationSiteHolder, position: Int) {
        val site = data[position]
        holder.tvAvailableLocationsNameTv.text = site.site_name
        holder.tvAvailableLocationsSiteAddressName.text = site.site_address
        // Region and country are joined by one space, so region "North" and country "Zone" give
        // "North Zone".
        holder.tvAvailableLocationsSiteCountryName.text = site.region_name.plus(" ${site.country_name}")
        // The distance view is made visible on every bind.
        holder.tvDistance.visibility = View.VISIBLE
        // A distance of 2.5 is shown as "(2.5 Km)".
        holder.tvDistance.text = "(${site.distance} Km)"

        holder.itemView.setOnClickListener {
            listener.onClick(site)
        }
    }
}
