/*
 * Binds each access right's site name and address into a row_access_right row. A tap passes that
 * site's latitude and longitude to Navigator, which opens the map. The list arrives through
 * updateList, which swaps in the whole list and redraws every row. getItemCount, binding and the
 * holders all read that same data field.
 */
package com.bridenix.wms.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bridenix.wms.R
import com.bridenix.wms.models.AccessRightModels.AccessRight
import com.bridenix.wms.util.Navigator

/**
 * Lists the sites the mobile key opens. A tap shows the site on the map.
 */
class AccessRightAdapter(var context: Context) :
    RecyclerView.Adapter<AccessRightAdapter.AccessRightHolder>() {

    /**
     * Null until updateList runs, so getItemCount reports 0 before the first list arrives.
     */
    var data: ArrayList<AccessRight>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccessRightHolder {
        return AccessRightHolder(
            LayoutInflater.from(context).inflate(R.layout.row_access_right, parent, false)
        )
    }

    override fun onBindViewHolder(holder: AccessRightHolder, position: Int) {
        holder.siteName.text = data!![position].site.site_name
        holder.siteAddress.text = data!![position].site.site_address
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    fun updateList(list: ArrayList<AccessRight>) {
        this.data = list
        notifyDataSetChanged()
    }

    inner class AccessRightHolder(var view: View) : RecyclerView.ViewHolder(view) {
        val siteName = view.findViewById<TextView>(R.id.tvSiteName)
        val siteAddress = view.findViewById<TextView>(R.id.tvSiteAddress)

        init {
            view.setOnClickListener {
                // adapterPosition is read when the row is tapped rather than at bind time, so the
                // coordinates match the row's current position after the list is replaced.
                val site = data!![adapterPosition].site
                Navigator.instance.navigateMapActivity(context, site.site_lat, site.site_long)
            }
        }
    }
}
