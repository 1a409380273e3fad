/*
 * Shows meeting rooms in a RecyclerView, one inflated row per Data entry, filling in location,
 * title, capacity, rate, image and a nested facilities list. Each bind reads
 * MeetingRoomsFragment.defaultAddressValue to choose the select button's background by region.
 * Tapping a row's detail area opens MeetingRoomDetailPageFragment through HomePageActivity and
 * hides its bottom navigation and toolbar. The details button reports the row to
 * SelectedRoomListener. Both click paths cast context to HomePageActivity, and expanded rows cast
 * it to Activity, so the adapter must be created with such an activity.
 */
package com.bridenix.wms.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bridenix.wms.R
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.fragment.MeetingRoomDetailPageFragment
import com.bridenix.wms.fragment.MeetingRoomsFragment
import com.bridenix.wms.models.Data
import com.bridenix.wms.models.Facilities
import com.bridenix.wms.util.makeInVisible
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager

/**
 * Each bind may report its row straight to the listener when roomSelected is true; from is passed
 * along with every listener call and to the detail page.
 */
class MeetingRoomListingAdapter(var roomSelected: Boolean,var startTimeValue: String,var endTimeValue: String,var from: String, var context: Context, var list: List<Data>, var listener: SelectedRoomListener)
    : RecyclerView.Adapter<MeetingRoomListingAdapter.MeetingRoomHolder>()
{
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):MeetingRoomHolder
    {
        // The row is inflated with attachToRoot false because RecyclerView attaches the returned
        // view itself.
        val view = LayoutInflater.from(context).inflate(R.layout.avaiable_rooms_row_layout, parent, false)
        return MeetingRoomHolder(view)
    }

    override fun getItemCount() = list.size
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onBindViewHolder(holder: MeetingRoomHolder, position: Int)
    {
        // While roomSelected is true, every bind reports its row to the listener with selected
        // true, so each row that scrolls into view triggers another call.
        if(roomSelected)
        {
            listener.selectedRoomData(list[position],true, from)

        }
        // Locations longer than 15 characters move floor and room to a second line after a period,
        // so a 20-character location gets "\nFloor- ", while a 15-character one stays on one line
        // with " - Floor ".
        if(list[position].location.length > 15 )
        {
            holder.tvAvailableRoomLocations.text = list[position].location+".\nFloor- "+list[position].floor+" Room "+list[position].room_number
        }
        else
        {
            holder.tvAvailableRoomLocations.text = list[position].location+" - Floor "+list[position].floor+" Room "+list[position].room_number

        }
        // An empty room_title leaves the text view untouched, so it keeps what it showed before.
        if(list[position].room_title.length>0)
        {
            holder.tvAvailableRoomsName.text = list[position].room_title
        }
        // A default address whose region_id matches the room site's region_id gets
        // shape_login_walkthrough, and any other region gets btn_ashtone_grey_rounded. With no
        // default address the button keeps its current background.
        if (MeetingRoomsFragment.defaultAddressValue != null) {
            MeetingRoomsFragment.defaultAddressValue?.let {
                if(it.region_id == list[position].site.region_id)
                {
                    holder.btnSelectAvailableRooms.background = context.getDrawable(R.drawable.shape_login_walkthrough)
                }
                else
                {
                    holder.btnSelectAvailableRooms.background = context.getDrawable(R.drawable.btn_ashtone_grey_rounded)
                }
            }
        }

        /*
        getting all the facilities of selected room and showing them to user in recyclerview
         */

        if (list[position].expanded.equals("yes"))
        {
            // Expanded rows wrap facility chips across lines in a flexbox row. The Activity cast
            // throws ClassCastException if the adapter was built with a non-Activity context.
            val flexboxLayoutManager = FlexboxLayoutManager(context as Activity)
            flexboxLayoutManager.flexDirection = FlexDirection.ROW
            setFacilityAdapter(list[position].facilities,holder,flexboxLayoutManager)
        }
        else
        {
            // Collapsed rows show facilities on one horizontally scrolling line.
            setFacilityAdapter(list[position].facilities,holder,LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false))
        }
        /*
        Getting all the capacity that a Meetin roor can handle
         */
        holder.tvNumberSeatsInRoom.text = list[position].capacity.toString() + " seats"
        holder.tvPrice.text = list[position].rate.toString()
        var options: RequestOptions = RequestOptions().placeholder(R.drawable.image_icon)
        // Glide shows image_icon while the room image loads.
        Glide.with(context).setDefaultRequestOptions(options).load(list[position].image).into(holder.imvAvailableRooms)

    }

    /**
     * This is an inner class so that its click handlers can read the adapter's list, from,
     * listener and context.
     */
    inner class MeetingRoomHolder(var view: View): RecyclerView.ViewHolder(view)
    {
        val imvAvailableRooms: ImageView =  view.findViewById<ImageView>(R.id.imvAvailableRooms)
        val btnSeeDetailsAvailableRooms: Button = view.findViewById(R.id.btnSeeDetailsAvailableRooms)
        val btnSelectAvailableRooms: Button = view.findViewById(R.id.btnSelectAvailableRooms)
        val tvAvailableRoomsName: TextView = view.findViewById(R.id.tvAvailableRoomsName)
        val tvNumberSeatsInRoom: TextView = view.findViewById(R.id.tvNumberSeatsInRoom)
        val tvAvailableRoomLocations: TextView = view.findViewById(R.id.tvAvailableRoomLocations)
        val facilitiesRv: RecyclerView = view.findViewById(R.id.facilitiesRv)
        val seeDetailLl : LinearLayout = view.findViewById(R.id.seeDetailLl)
        val tvPrice: TextView = view.findViewById(R.id.tvPrice)
        init
        {
            // adapterPosition is read at click time, so the handler uses the row's current
            // position rather than the one it had when the holder was created.
            seeDetailLl.setOnClickListener {
                (context as HomePageActivity).changeFragment(MeetingRoomDetailPageFragment(list[adapterPosition],from,listener),"roomfulldetail")
                (context as HomePageActivity).bottomNav?.makeInVisible()
                (context as HomePageActivity).toolbar?.makeInVisible()
            }

            // This button does not navigate. It only sends the row to the listener with selected
            // true.
            btnSeeDetailsAvailableRooms.setOnClickListener {
                listener.selectedRoomData(list[adapterPosition],true,from)
            }
        }
    }
    /**
     * The facility adapter's flag follows the layout manager type: a LinearLayoutManager gives
     * true, and a FlexboxLayoutManager, which is not a LinearLayoutManager, gives false.
     */
    private fun setFacilityAdapter(facilityList: List<Facilities>, holder: MeetingRoomHolder, layoutManager: RecyclerView.LayoutManager)
    {
        holder.facilitiesRv.layoutManager = layoutManager
        if (layoutManager is LinearLayoutManager){
            holder.facilitiesRv.adapter = AvailableRoomFacilityAdapter(context,facilityList,true)
        }else{
            holder.facilitiesRv.adapter = AvailableRoomFacilityAdapter(context,facilityList,false)
        }
    }


    /**
     * In this adapter, every call passes selected as true and from as the constructor value.
     */
    interface SelectedRoomListener
    {
        fun selectedRoomData(selectData: Data, selected: Boolean, from: String)
    }
}
