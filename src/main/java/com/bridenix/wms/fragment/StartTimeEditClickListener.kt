/*
 * Opens the meeting-room edit screen in start-time mode and applies what comes back. The model
 * goes over with the date and start time shown on the booking screen. Only passStimeValues acts:
 * it stores the returned date, start and end time and refreshes both time labels, leaving the date
 * label as it was.
 */
package com.bridenix.wms.fragment

import android.view.View
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.util.CommonMethods

class StartTimeEditClickListener(private val fragment: BookingDetailsFragments) :View.OnClickListener {
    override fun onClick(view: View?) {
        CommonMethods.hideKeyboard(fragment.requireActivity())
        (fragment.context as HomePageActivity).changeFragment(
            EditMeetingRoomFragments(
                fragment.model,
                fragment.tvEdtDateValue.text.toString(),
                fragment.tvStartTimeValue.text.toString(),
                "starttime",
                object : EditMeetingRoomFragments.EditedDateTimeValue {
                    override fun passAllValues(
                        selectedRoomID: String,
                        date: String,
                        startTime: String,
                        endTime: String,
                        selectedAddress: String
                    ) {

                    }

                    override fun passStimeValues(date: String, startTime: String, endTime: String) {
                        fragment.selectedDates=date
                        fragment.startTimes=startTime
                        fragment.endTimes=endTime

                        // Both start and end labels are redrawn, unlike the end-time listener,
                        // which redraws only its own label.
                        fragment.tvStartTimeValue.text=fragment.startTimes
                        fragment.tvEndTimeValue.text=fragment.endTimes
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
