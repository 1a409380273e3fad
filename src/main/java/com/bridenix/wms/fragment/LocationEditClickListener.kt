/*
 * Opens the meeting-room edit screen in location mode, with empty date and start-time arguments,
 * and takes back a full booking choice. Only passAllValues acts: it copies the room id, address,
 * date, start and end time onto BookingDetailsFragments and refreshes the time, date and address
 * labels. The other three callbacks are empty, so results delivered through them leave the booking
 * screen as it was.
 */
package com.bridenix.wms.fragment

import android.view.View
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.DateTimeConverter

class LocationEditClickListener(private val fragment: BookingDetailsFragments) :View.OnClickListener {
    override fun onClick(view: View?) {
        CommonMethods.hideKeyboard(fragment.requireActivity())
        (fragment.context as HomePageActivity).changeFragment(
            EditMeetingRoomFragments(
                fragment.model,
                "",
                "",
                "location",
                object : EditMeetingRoomFragments.EditedDateTimeValue {
                    override fun passAllValues(
                        selectedRoomID: String,
                        date: String,
                        startTime: String,
                        endTime: String,
                        selectedAddress: String
                    ) {
                        // The room id is only stored; no label is updated for it.
                        fragment.selectedRoomIDs = selectedRoomID
                        fragment.selectedAddresss = selectedAddress
                        fragment.selectedDates = date
                        fragment.startTimes = startTime
                        fragment.endTimes = endTime

                        // Labels read the fields just set, so each field and its label agree once
                        // this returns.
                        fragment.tvStartTimeValue.text = fragment.startTimes
                        fragment.tvEndTimeValue.text = fragment.endTimes
                        // The date arrives as yyyy-MM-dd and is shown as dd MMM yyyy, the same
                        // format the date-edit listener uses.
                        fragment.tvEdtDateValue.text = DateTimeConverter.convert(
                            fragment.context,
                            "yyyy-MM-dd",
                            "dd MMM yyyy", fragment.selectedDates, null
                        )
                        fragment.tvMeetingRoomAddress.text = fragment.selectedAddresss
                    }


                    override fun passStimeValues(date: String, startTime: String, endTime: String) {

                    }

                    override fun passDateValues(date: String, startTime: String, endTime: String) {
                    }

                    override fun passEtimeValues(date: String, startTime: String, endTime: String) {
                    }

                }
            )
            , "edtmeetingroom"
        )
    }
}
