/*
 * Opens the meeting-room edit screen in date mode from the booking details screen and writes the
 * chosen values back. A click hides the keyboard and swaps in EditMeetingRoomFragments with the
 * booking's model, empty date and start-time arguments, the mode string "date" and a callback
 * object. Of its four callbacks only passDateValues acts: it stores the returned date, start and
 * end time on BookingDetailsFragments and refreshes the date and both time labels.
 */
package com.bridenix.wms.fragment

import android.view.View
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.DateTimeConverter

class DateEditClickListener(private val fragment: BookingDetailsFragments) :View.OnClickListener {
    override fun onClick(view: View?) {
        CommonMethods.hideKeyboard(fragment.requireActivity())
        (fragment.context as HomePageActivity).changeFragment(
            EditMeetingRoomFragments(
                fragment.model,
                "",
                "",
                "date",
                object : EditMeetingRoomFragments.EditedDateTimeValue {
                    override fun passAllValues(
                        selectedRoomID: String,
                        date: String,
                        startTime: String,
                        endTime: String,
                        selectedAddress: String
                    ) {

                    }

                    // Left empty, so start-time results reaching this callback change nothing on
                    // the booking screen.
                    override fun passStimeValues(date: String, startTime: String, endTime: String) {
                    }

                    override fun passDateValues(date: String, startTime: String, endTime: String) {
                        // Fields are set first because the labels below read from them, keeping
                        // each field and its label in step.
                        fragment.selectedDates=date
                        fragment.startTimes=startTime
                        fragment.endTimes=endTime

                        fragment.tvStartTimeValue.text=fragment.startTimes
                        fragment.tvEndTimeValue.text=fragment.endTimes
                        // The stored date is in yyyy-MM-dd form and is shown as dd MMM yyyy.
                        fragment.tvEdtDateValue.text= DateTimeConverter.convert(fragment.context, "yyyy-MM-dd",
                            "dd MMM yyyy", fragment.selectedDates,null)
                    }

                    override fun passEtimeValues(date: String, startTime: String, endTime: String) {

                    }

                }
            )
            , "edtmeetingroom"
        )
    }
}
