// Stand-in for com.kizitonwose.calendarview.model.DayOwner (CalendarView 1.x, not served): which
// month a cell of the shown month's grid belongs to.
package com.kizitonwose.calendarview.model

enum class DayOwner {
    PREVIOUS_MONTH, THIS_MONTH, NEXT_MONTH
}
