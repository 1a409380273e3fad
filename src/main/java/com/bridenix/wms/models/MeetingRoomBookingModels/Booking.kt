/*
 * Carries one meeting-room booking, with its invitees, room, time range, site, region and user
 * fields; BookingData lists these under a date.
 */
package com.bridenix.wms.models.MeetingRoomBookingModels

/**
 * All properties are non-null and have no defaults, so every field must be given when an instance
 * is built.
 */
data class Booking(
    val id: Int,
    val invitees: List<Invitee>,
    val meeting_room_id: Int,
    val from_time: String,
    val to_time: String,
    val booking_hours: String,
    val booking_name: String,
    val location: String,
    val site_id: Int,
    val region_id: Int,
    val user_id: Int,
    val name: String,
    val receiver_id: String,
    val notification_id: String,
    val invite_status: String,
    val additional_request: String,
    val room_title: String
)
