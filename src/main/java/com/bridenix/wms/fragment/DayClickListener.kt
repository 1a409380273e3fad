/*
 * Handles a tap on a calendar day cell and calls selectDate on EditMeetingRoomFragments only when
 * that day may be booked.
 */
package com.bridenix.wms.fragment

import android.view.View
import com.kizitonwose.calendarview.model.DayOwner

class DayClickListener(
    private val fragment: EditMeetingRoomFragments,
    private val container: EditMeetingRoomFragments.DayViewContainer
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Days from the neighbouring months shown in the grid are ignored.
        if (container.day.owner == DayOwner.THIS_MONTH) {
            var datePicked = true
            // A day is blocked when its LocalDate text (yyyy-MM-dd) equals any listed string; a
            // null list blocks nothing.
            fragment.unavailable_dates?.forEach() {
                if (it == container.day.date.toString()){
                    datePicked = false
                }

            }
            // Saturdays and Sundays are never selectable, whatever the list holds.
            if (container.day.date.dayOfWeek.toString().toUpperCase() == "SATURDAY" || container.day.date.dayOfWeek.toString().toUpperCase() == "SUNDAY") {
                datePicked=false
            }
            if (datePicked){
                fragment.selectDate(container.day.date)
            }
        }
    }
}
