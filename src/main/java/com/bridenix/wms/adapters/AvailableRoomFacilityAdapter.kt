/*
 * Shows room facilities as text chips. It shows either every facility or, in the compact
 * horizontal mode, at most three names plus a fourth "+N" chip for the rest. getItemCount and
 * onBindViewHolder must agree on this cap: the count decides how many rows exist, and the bind
 * decides what the last one says.
 */
package com.bridenix.wms.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bridenix.wms.R
import com.bridenix.wms.models.Facilities

class AvailableRoomFacilityAdapter(
    var context: Context,
    var list: List<Facilities>,
    var horizontalFlex: Boolean,
) :
    RecyclerView.Adapter<AvailableRoomFacilityAdapter.AvailableRoomFacilityHolder>() {

    inner class AvailableRoomFacilityHolder(var view: View) : RecyclerView.ViewHolder(view) {
        val tvFacilityLayout: TextView = view.findViewById(R.id.tvFacilityLayout)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvailableRoomFacilityHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.facility_row_layout, parent, false)
        return AvailableRoomFacilityHolder(view)
    }

    override fun getItemCount(): Int {
        // In compact mode with more than three facilities there are always four rows. With three
        // or fewer there is one row per facility, and an empty list gives zero rows.
        return if (horizontalFlex) {
            if (list.size > 3)
                4
            else list.size
        } else {
            list.size
        }
    }

    override fun onBindViewHolder(holder: AvailableRoomFacilityHolder, position: Int) {

        if (horizontalFlex) {
            // Because the count is capped at four, only position 3 reaches this case. With 7
            // facilities that chip reads "+4", the four not shown by name.
            if (list.size > 3 && position > 2) {
                holder.tvFacilityLayout.text = "+".plus("${list.size - 3}")
            } else {
                holder.tvFacilityLayout.text = list[position].facility
            }
        } else {
            holder.tvFacilityLayout.text = list[position].facility
        }
    }
}
