/*
 * Opens the meeting-room edit screen in end-time mode and applies what it returns. The model goes
 * over with the date and start time currently shown on the booking screen. Only passEtimeValues
 * acts: it stores the returned date, start and end time on BookingDetailsFragments but refreshes
 * just the end-time label.
 */
package com.bridenix.wms.fragment

import android.view.View
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.util.CommonMethods

class EndTimeEditClickListener(private val fragment: BookingDetailsFragments) :View.OnClickListener {
    override fun onClick(view: View?) {
        CommonMethods.hideKeyboard(fragment.requireActivity())
        (fragment.context as HomePageActivity).changeFragment(
            EditMeetingRoomFragments(
                fragment.model,
                fragment.tvEdtDateValue.text.toString(),
                fragment.tvStartTimeValue.text.toString(),
                "endtime",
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

                    }

                    override fun passDateValues(date: String, startTime: String, endTime: String) {

                    }

                    override fun passEtimeValues(date: String, startTime: String, endTime: String) {
                        // Date and start time are stored too even though their labels stay
                        // unchanged here, so a returned value that differs shows up only after
                        // another edit redraws it.
                        fragment.selectedDates=date
                        fragment.startTimes=startTime
                        fragment.endTimes=endTime

                        fragment.tvEndTimeValue.text=fragment.endTimes
                    }
                }
            )
            , "edtmeetingroom"
        )
    }
}
