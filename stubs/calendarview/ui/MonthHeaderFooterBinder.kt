// Stand-in for com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder (CalendarView 1.x, not
// served): makes the container of the month header once, then binds it to each month shown.
package com.kizitonwose.calendarview.ui

import android.view.View
import com.kizitonwose.calendarview.model.CalendarMonth

interface MonthHeaderFooterBinder<T : ViewContainer> {
    fun create(view: View): T
    fun bind(container: T, month: CalendarMonth)
}
