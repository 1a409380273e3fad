/*
 * Renders the booking cards inside one date group: time, duration, title, location, room,
 * organiser name and invite status for each booking. The background and the color of the status
 * label both follow invite_status, and the organiser label marks the current user with (me).
 * Tapping a card hands its Booking to the OnItemClickListener given at construction, which
 * ManageMeetingBookingAdapter forwards to its own listener.
 */
package com.bridenix.wms.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bridenix.wms.R
import com.bridenix.wms.models.MeetingRoomBookingModels.Booking
import com.bridenix.wms.util.Constants
import com.bridenix.wms.util.DateTimeConverter
import com.bridenix.wms.util.makeInVisible
import com.bridenix.wms.util.makeVisible

import java.util.Locale

class ManageMeetingRoomCardsAdapter (
    var context: Context,
    var bookings: List<Booking>,
    var listener: OnItemClickListener
    ) : RecyclerView.Adapter<ManageMeetingRoomCardsAdapter.ManageMeetingRoomCardsHolder>() {

    /**
     * Holds every view the bind step writes to, each looked up once per inflated card.
     */
    inner class ManageMeetingRoomCardsHolder(var view: View) : RecyclerView.ViewHolder(view){
        val tvTimeManageMeetingRoom: TextView = view.findViewById(R.id.tvTimeManageMeetingRoom)
        val tvTimeLeftManageMeetingRoom: TextView = view.findViewById(R.id.tvTimeLeftManageMeetingRoom)
        val tvTitleManageMeetingRoom: TextView = view.findViewById(R.id.tvTitleManageMeetingRoom)
        val llBgChanges: LinearLayout = view.findViewById(R.id.llBgChanges)
        val tvManageMeetingRoomAddress: TextView = view.findViewById(R.id.tvManageMeetingRoomAddress)
        val tvManageMeetingRoomName: TextView = view.findViewById(R.id.tvManageMeetingRoomName)
        val tvNumberSeatsManageMeetingRoom: TextView = view.findViewById(R.id.tvNumberSeatsManageMeetingRoom)
        val tvNow: TextView = view.findViewById(R.id.tvNow)
        val verticalDividerView: View = view.findViewById(R.id.verticalDividerView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ManageMeetingRoomCardsHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.manage_meeting_room_card_row, parent, false)
        return  ManageMeetingRoomCardsHolder(view)
    }

    override fun getItemCount(): Int {
        return bookings.size
    }

    override fun onBindViewHolder(holder: ManageMeetingRoomCardsHolder, position: Int) {
        // from_time is passed with the pattern yyyy-MM-dd HH:mm:ss and asked for as hh:mm aa, and
        // the result is uppercased, so a value such as 02:30 pm shows as 02:30 PM.
        holder.tvTimeManageMeetingRoom.text=  DateTimeConverter.convert(context, "yyyy-MM-dd HH:mm:ss",
            "hh:mm aa",bookings.get(position).from_time, null).uppercase(Locale.getDefault())
        // Removes every occurrence of the literal substring PTHM from the converted duration
        // string.
        holder.tvTimeLeftManageMeetingRoom.text = Constants.convertTimeToDuration(bookings.get(position).booking_hours).replace("PTHM","")
        holder.tvTitleManageMeetingRoom.text= bookings.get(position).booking_name
        holder.tvManageMeetingRoomAddress.text= bookings.get(position).location
        holder.tvManageMeetingRoomName.text= bookings.get(position).room_title
        Log.d("Dev586586",""+bookings.get(position).user_id.toString() +","+bookings.get(position).receiver_id )
        // Only an exact Declined gets the grey rounded background, and any other value gets the
        // white half-rounded one.
        if(bookings.get(position).invite_status == "Declined") {
            holder.llBgChanges.background = context.getDrawable(R.drawable.ashtonegrey_rounded_bg)
        } else
        {
            holder.llBgChanges.background = context.getDrawable(R.drawable.white_right_half_rounded)
        }

        // The name is shown plain only when receiver_id is non-empty and differs from user_id
        // converted to a string. For user_id 12 with receiver_id 7 it shows the plain name; with
        // receiver_id 12 or an empty one, it shows the name followed by (me) and makes the divider
        // visible.
        if(bookings.get(position).receiver_id!="" && bookings.get(position).receiver_id.length!=0 && bookings.get(position).user_id.toString() != bookings.get(position).receiver_id )
        {
            holder.tvNumberSeatsManageMeetingRoom.text=  bookings.get(position).name
            holder.verticalDividerView.makeInVisible()
        }
        else
        {
            holder.verticalDividerView.makeVisible()
            holder.tvNumberSeatsManageMeetingRoom.text= bookings.get(position).name.toString() + " (me)"
        }


        // The listener captures the position given to this bind and sends the booking at that
        // index.
        holder.itemView.setOnClickListener(object: View.OnClickListener
        {
            override fun onClick(view: View) {

                listener.passData(bookings.get(position))
            }
        })

        // Matching is exact and case-sensitive: Now and Declined use the now color, while Accepted
        // and Pending use cream_gold.
        if (bookings.get(position).invite_status == "Now" || bookings.get(position).invite_status == "Declined") {
            holder.tvNow.text = bookings.get(position).invite_status
            holder.tvNow.setTextColor(context.getColor(R.color.now))
        } else if (bookings.get(position).invite_status == "Accepted" || bookings.get(position).invite_status == "Pending") {
            holder.tvNow.text = bookings.get(position).invite_status
            holder.tvNow.setTextColor(context.getColor(R.color.cream_gold))
        }
    }
    interface OnItemClickListener {
        fun passData(model: Booking)
    }
}
