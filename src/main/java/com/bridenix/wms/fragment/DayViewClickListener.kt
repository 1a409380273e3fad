/*
 * Handles taps on calendar day cells. A day of the shown month goes to the fragment's selectDate
 * only if its date string is not in unavailable_dates and it is not a Saturday or Sunday. Any
 * other tap does nothing.
 */
package com.bridenix.wms.fragment

import android.view.View
import com.kizitonwose.calendarview.model.DayOwner

class DayViewClickListener(private val container: RoomScheduleFragments.DayViewContainer) : View.OnClickListener {
    override fun onClick(view: View) {
        if (container.day.owner == DayOwner.THIS_MONTH) {
            var datePicked = true
            if (container.fragment.unavailable_dates != null) {
                for (date in container.fragment.unavailable_dates!!) {
                    // Entries must match the LocalDate ISO text, such as 2021-03-05, to block that
                    // day.
                    if (date == container.day.date.toString()) {
                        datePicked = false
                    }
                }
            }
            if (container.day.date.dayOfWeek.toString().toUpperCase() == ("SATURDAY") ||
                container.day.date.dayOfWeek.toString().toUpperCase() == ("SUNDAY")
            ) {
                datePicked = false
            }

            if (datePicked) {
                container.fragment.selectDate(container.day.date)
            }
        }
    }
}
