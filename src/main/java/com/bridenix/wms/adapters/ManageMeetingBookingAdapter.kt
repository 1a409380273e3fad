/*
 * Lists bookings grouped by date: each row shows the group's date in upper case and holds a nested
 * RecyclerView of that group's bookings, rendered by ManageMeetingRoomCardsAdapter. A click on a
 * nested card passes the booking up through this adapter's OnItemClickListener, so one listener
 * serves every group. updateList swaps the whole list and redraws all rows.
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
import com.bridenix.wms.models.MeetingRoomBookingModels.Booking
import com.bridenix.wms.models.MeetingRoomBookingModels.BookingData

import java.util.Locale

class ManageMeetingBookingAdapter (
    var context: Context,
    var listener: OnItemClickListener,
    var bookingDataList: List<BookingData>

) : RecyclerView.Adapter<ManageMeetingBookingAdapter.ManageMeetingBookingHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ManageMeetingBookingHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.manage_meeting_roombooking_row_layout, parent, false)
        return ManageMeetingBookingHolder(view)
    }

    override fun getItemCount(): Int {
        return bookingDataList.size
    }

    override fun onBindViewHolder(holder: ManageMeetingBookingHolder, position: Int) {
        // date must be non-null, because a null date throws through !!.
        holder.tvDateValue.setText(this.bookingDataList.get(position).date!!.uppercase(Locale.getDefault()))
        setAdapters(bookingDataList.get(position).bookings, holder)
    }

    /**
     * Replaces the list reference rather than copying it, and notifyDataSetChanged rebinds every
     * row.
     */
    fun updateList(bookingData: List<BookingData>) {
        this.bookingDataList = bookingData
        notifyDataSetChanged()
    }
    inner class ManageMeetingBookingHolder(var view: View) : RecyclerView.ViewHolder(view) {
        val tvDateValue: TextView = view.findViewById(R.id.tvDateValue)
        val rvBookingListing: RecyclerView = view.findViewById(R.id.rvBookingListing)
    }

    /**
     * Runs on each bind and gives the nested list a fresh layout manager and a fresh card adapter
     * for this group's bookings, so a recycled row never keeps the previous group's cards.
     */
    private fun setAdapters(bookings: List<Booking>, holder: ManageMeetingBookingHolder) {
        val linearLayoutManager = LinearLayoutManager(context)
        holder.rvBookingListing.layoutManager = linearLayoutManager
        holder.rvBookingListing.adapter= ManageMeetingRoomCardsAdapter(context,  bookings,object: ManageMeetingRoomCardsAdapter.OnItemClickListener {
            override fun passData(model: Booking) {
                listener.passData(model)
            }
        })

    }

    interface OnItemClickListener {
        fun passData(model: Booking)
    }
}
