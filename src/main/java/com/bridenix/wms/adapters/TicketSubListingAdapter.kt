/*
 * Lists the tickets of one date, with each row showing its status word, ticket number and subject.
 * Tapping a row opens the ticket details screen through HomePageActivity, passing the ticket id as
 * a string. fetchStatus turns the numeric status into the word shown in brackets.
 */
package com.bridenix.wms.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bridenix.wms.R
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.fragment.TicketDetails
import com.bridenix.wms.models.MyTicketsModels.MyTicketsMainModelsItem

class TicketSubListingAdapter(
    var context: Context,
    var list: List<MyTicketsMainModelsItem>,
    var listener: OnItemClickListener
) :
    RecyclerView.Adapter<TicketSubListingAdapter.TicketSubListingHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TicketSubListingHolder {
        return TicketSubListingHolder(
            LayoutInflater.from(context).inflate(R.layout.sublisting_row_layout, parent, false)
        )
    }

    inner class TicketSubListingHolder(var view: View) : RecyclerView.ViewHolder(view) {
        val titleStatus = view.findViewById<TextView>(R.id.titleStatus)
        val tvDescription = view.findViewById<TextView>(R.id.tvDescription)

        init {
            view.setOnClickListener {
                // adapterPosition gives the holder's position at the moment of the tap, not the
                // position it had when it was created.
                listener.onItemClick(list[adapterPosition])
            }
        }
    }

    override fun onBindViewHolder(holder: TicketSubListingHolder, position: Int) {
        // For example, status 3 and id 57 give "(Pending) Ticket #57".
        holder.titleStatus.text =
            "(" + fetchStatus(list[position].status) + ")" + " Ticket #" + list[position].id
        holder.tvDescription.text = list[position].subject.toString()
        // This listener is set on every bind and replaces the one set in init, so taps go to
        // changeFragment. The context must be a HomePageActivity, or the cast throws.
        holder.itemView.setOnClickListener {
            (context as HomePageActivity).changeFragment(
                TicketDetails(list[position].id.toString()),
                "ticketdetail"
            )
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Maps 2, 3 and 4 to Open, Pending and Resolved. Every other code, including 0 and negative
     * values, reads as Closed.
     */
    private fun fetchStatus(status: Int): String {
        return if (status == 2) {
            "Open"
        } else if (status == 3) {
            "Pending"
        } else if (status == 4) {
            "Resolved"
        } else {
            "Closed"
        }
    }

    interface OnItemClickListener {
        fun onItemClick(model: MyTicketsMainModelsItem)

    }
}
