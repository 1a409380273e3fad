// Stand-in for com.kizitonwose.calendarview.ui.ViewContainer (CalendarView 1.x, not served): holds a
// day cell or month header view and the app's lookups on it.
package com.kizitonwose.calendarview.ui

import android.view.View

open class ViewContainer(val view: View)
