/*
 * Represents one invited person on a booking, linked back to it by booking_id.
 */
package com.bridenix.wms.models.MeetingRoomBookingModels

data class Invitee(
    val booking_id: Int,
    val email: String,
    val id: Int,
    val name: String,
    val status: String,
    val user_id: Int
)
