/*
 * Holds the list of date-grouped bookings together with an unread count.
 */
package com.bridenix.wms.models.MeetingRoomBookingModels

data class Data(
    val booking_data: List<BookingData>,
    val unread_count: Int
)
