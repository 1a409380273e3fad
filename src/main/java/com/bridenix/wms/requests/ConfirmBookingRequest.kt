/*
 * Carries a meeting-room booking confirmation, with times, hours, credit figures, invitees and any
 * extra request all held as strings.
 */
package com.bridenix.wms.requests

data class ConfirmBookingRequest(
    val meeting_room_id: String,
    val booking_name: String,
    val from_time: String,
    val to_time: String,
    val booking_hours: String,
    val credits_per_hour: String,
    val credits_required: String,
    val credits_remaining: String,
    val invitees: String,
    val id: String,
    val additional_request: String
) {
    /**
     * Takes only room, name, times and id; the six other fields become empty strings.
     */
    constructor(
        meeting_room_id: String,
        booking_name: String,
        from_time: String,
        to_time: String,
        id: String
    ) : this(meeting_room_id, booking_name, from_time, to_time, "", "", "", "", "", id, "")
}
