/*
 * Fills one row per invitee in a RecyclerView, showing the name, email and status from the guest
 * list given at construction. Rows are inflated from row_invitee, and each holder looks up its
 * three text views once. Binding then only sets text and, for known statuses, a color.
 */
package com.bridenix.wms.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bridenix.wms.R
import com.bridenix.wms.models.MeetingRoomBookingModels.Invitee

class InviteesAdapter (var context: Context, var guestList: List<Invitee>): RecyclerView.Adapter<InviteesAdapter.InviteesHolder>(){

    /**
     * Caches the name, email and status views so that onBindViewHolder does no view lookups.
     */
    class InviteesHolder(var view: View):RecyclerView.ViewHolder(view){
        val name: TextView = view.findViewById(R.id.guestNameTv)
        val email: TextView = view.findViewById(R.id.guestEmailTv)
        val status: TextView = view.findViewById(R.id.tvStatus)
    }




    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InviteesHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.row_invitee,parent,false)
        return  InviteesHolder(view)
    }

    override fun getItemCount(): Int {
        return guestList.size    }


    override fun onBindViewHolder(holder: InviteesHolder, position: Int) {
        holder.name.text = guestList[position].name
        holder.email.text = guestList[position].email
        // Status is matched by exact, case-sensitive strings: Now, Declined and Rejected get the
        // now color, Accepted and Pending get cream_gold, and any other value only sets the text.
        if (guestList[position].status == "Now" || guestList[position].status == "Declined" || guestList[position].status == "Rejected") {
            holder.status.text = guestList[position].status
            holder.status.setTextColor(context.getColor(R.color.now))

        } else if (guestList[position].status == "Accepted" || guestList[position].status == "Pending") {
            holder.status.text = guestList[position].status
            holder.status.setTextColor(context.getColor(R.color.cream_gold))

        } else {
            holder.status.text = guestList[position].status

        }
    }
}
