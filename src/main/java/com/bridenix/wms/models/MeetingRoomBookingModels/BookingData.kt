/*
 * Groups a list of Booking entries under a single date string.
 */
package com.bridenix.wms.models.MeetingRoomBookingModels

data class BookingData(
    val bookings: List<Booking>,
    val date: String
)
