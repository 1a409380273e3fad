/*
 * Reacts to a room picked in the room listing. From "roomschedule", a selection stores a new Data
 * copy in the fragment and updates the schedule header. After 800 ms, SelectedRoomRunnable
 * continues the fragment's date-choosing step. An unselect only resets the header text. Any other
 * source opens the booking summary, with the room and the times and date held in Navigator.
 */
package com.bridenix.wms.fragment

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bridenix.wms.R
import com.bridenix.wms.activities.MeetingRoomBookingSummaryActivity
import com.bridenix.wms.adapters.MeetingRoomListingAdapter
import com.bridenix.wms.models.Data
import com.bridenix.wms.util.Navigator
import com.bridenix.wms.util.makeVisible

class PickMeetingRoomListener(val fragment: RoomScheduleFragments) :
    MeetingRoomListingAdapter.SelectedRoomListener {

    override fun selectedRoomData(selectData: Data, selected: Boolean, from: String) {
        if(from == "roomschedule") {
            if (selected) {
                try {
                    // Builds a new Data instance from the same field values, so the fragment does
                    // not hold the adapter's object.
                    val data = Data(
                        selectData.capacity,
                        selectData.created_at,
                        selectData.credits_per_hour,
                        selectData.deleted_at,
                        selectData.expanded,
                        selectData.floor,
                        selectData.facilities,
                        selectData.id,
                        selectData.image,
                        selectData.location,
                        selectData.room_number,
                        selectData.room_title,
                        selectData.site_id,
                        selectData.status,
                        selectData.updated_at,
                        selectData.site,
                        selectData.rate
                    )
                    fragment.selectDatas = data
                    fragment.roomSelectedShowDetails = true
                    fragment.meetingroomHide = false
                    fragment.requireView().findViewById<ImageView>(R.id.startDateDownArrow)
                        .makeVisible()
                    fragment.requireView().findViewById<RelativeLayout>(R.id.rlDateSet)
                        .setBackgroundColor(fragment.requireContext().getColor(R.color.musk_green))
                    fragment.requireView().findViewById<ImageView>(R.id.pickAMeetingRoomDownArrow)
                        .animate()
                        .rotation(0F)
                        .start()
                    // For the title "Board Room" this shows "SELECTED : BOARD ROOM". A null title
                    // throws here, so the catch skips setMeetingDetails and the delayed date step.
                    fragment.requireView().findViewById<TextView>(R.id.tvPickaMeetingRoom).text =
                        "SELECTED : ${selectData.room_title!!.toUpperCase()}"
                    // Runs after selectDatas and the flags above are set.
                    fragment.setMeetingDetails()
                    fragment.roomopening = false

                    // run the date selection after an 800 ms delay
                    Handler().postDelayed(SelectedRoomRunnable(this), 800)
                } catch (e: Exception) {
                    // The requireView and requireContext calls above also throw if the fragment
                    // has no view or context. Such failures are printed and otherwise ignored.
                    e.printStackTrace()
                }
            } else {
                // The fragment's selectDatas and flags from an earlier selection are left
                // unchanged.
                fragment.requireView().findViewById<TextView>(R.id.tvPickaMeetingRoom)
                    .text = "ROOM DETAILS"
            }
        }else{
            // Skips the schedule UI and goes straight to the booking summary for the tapped room.
            val intent = Intent(fragment.requireActivity(), MeetingRoomBookingSummaryActivity::class.java)
            intent.putExtra("booking_name", selectData.room_title)
            intent.putExtra("meeting_room_id", selectData.id)
            intent.putExtra("from_time", Navigator.startTimeValue)
            intent.putExtra("to_time", Navigator.endTimeValue)
            intent.putExtra("selectDateValue", Navigator.selectedDateValue)

            intent.putExtra("cph", selectData.credits_per_hour)

            (fragment.context as Activity).startActivityForResult(intent, 1012)

        }
    }
}
