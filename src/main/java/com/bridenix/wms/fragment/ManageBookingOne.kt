package com.bridenix.wms.fragment

import android.view.View
import androidx.fragment.app.FragmentActivity

/**
 * Opens the booking editor for the date, start-time or end-time row of a booking's details. The
 * screen hands over the tapped row's editor opener before calling onEditDetail.
 */
object ManageBookingOne {
    /**
     * The screen the editor is opened from; BookingDetailsFragments puts "Edit" here.
     */
    val where: MutableList<String> = ArrayList()

    /**
     * The tapped row's opener (DateEditClickListener and the like). It is dropped once used, so the
     * details screen is not held after the editor opens.
     */
    var editClickListener: View.OnClickListener? = null

    fun onEditDetail(activity: FragmentActivity) {
        editClickListener?.onClick(activity.currentFocus)
        editClickListener = null
    }
}
