/*
 * Delayed step that calls the listener's fragment to resume date choosing.
 */
package com.bridenix.wms.fragment

class SelectedRoomRunnable(private val listener: PickMeetingRoomListener) : Runnable {
    override fun run() {
        listener.fragment.selectDateChoosenFunctionality()
    }
}
