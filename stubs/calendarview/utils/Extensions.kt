// Stand-in for the YearMonth extensions of com.kizitonwose.calendarview.utils (CalendarView 1.x,
// not served).
package com.kizitonwose.calendarview.utils

import org.threeten.bp.YearMonth

val YearMonth.next: YearMonth
    get() = this.plusMonths(1)

val YearMonth.previous: YearMonth
    get() = this.minusMonths(1)
