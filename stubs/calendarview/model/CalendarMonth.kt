// Stand-in for com.kizitonwose.calendarview.model.CalendarMonth (CalendarView 1.x, not served): the
// month a CalendarView shows.
package com.kizitonwose.calendarview.model

import org.threeten.bp.YearMonth

data class CalendarMonth(val yearMonth: YearMonth) {
    val year: Int
        get() = yearMonth.year
    val month: Int
        get() = yearMonth.monthValue
}
