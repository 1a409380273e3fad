// Stand-in for com.kizitonwose.calendarview.model.CalendarDay (CalendarView 1.x, not served): one
// cell of the month grid.
package com.kizitonwose.calendarview.model

import org.threeten.bp.LocalDate

data class CalendarDay(val date: LocalDate, val owner: DayOwner) {
    val day: Int
        get() = date.dayOfMonth
}
