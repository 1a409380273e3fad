/*
 * Shows one row per date key of ticketsByDate, and each row holds a nested list of that date's
 * tickets. onBindViewHolder finds the key for a position. bindChildList then gives the row's inner
 * RecyclerView a new TicketSubListingAdapter, whose item clicks are passed on to this adapter's
 * listener.
 */
package com.bridenix.wms.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bridenix.wms.R
import com.bridenix.wms.models.MyTicketsModels.MyTicketsMainModelsItem

class TicketListingAdapter(
    var context: Context,
    var ticketsByDate: Map<String, List<MyTicketsMainModelsItem>>,
    var listener: OnItemClickListener,
) :
    RecyclerView.Adapter<TicketListingAdapter.TicketListingHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TicketListingHolder {
        return TicketListingHolder(
            LayoutInflater.from(context).inflate(R.layout.ticketlisting_row_layout, parent, false)
        )
    }

    inner class TicketListingHolder(var view: View) : RecyclerView.ViewHolder(view) {

        val tvDate = view.findViewById<TextView>(R.id.tvDate)
        val innerRecycler = view.findViewById<RecyclerView>(R.id.innerRecycler)
    }

    override fun onBindViewHolder(holder: TicketListingHolder, position: Int) {
        // A position maps to a key by the map's iteration order, so rows follow whatever order the
        // map keeps. elementAt walks the set from the start on each call.
        val set: Set<String> = ticketsByDate.keys
        holder.tvDate.text = set.elementAt(position)
        // Never null for a key taken from the map itself, and bindChildList relies on that.
        val list = ticketsByDate[set.elementAt(position)]
        bindChildList(list, holder)
    }

    private fun bindChildList(
        list: List<MyTicketsMainModelsItem>?,
        holder: TicketListingHolder,
    ) {
        // A new layout manager and child adapter are created on every bind, so a recycled row
        // shows only the newly bound date's tickets.
        holder.innerRecycler.layoutManager = LinearLayoutManager(context)
        holder.innerRecycler.adapter = TicketSubListingAdapter(context, list!!, object :
            TicketSubListingAdapter.OnItemClickListener {
            override fun onItemClick(model: MyTicketsMainModelsItem) {
                listener.onItemClick(model)
            }

        })
    }

    override fun getItemCount(): Int {
        return ticketsByDate.size
    }


    interface OnItemClickListener {
        fun onItemClick(model: MyTicketsMainModelsItem)
    }
}
