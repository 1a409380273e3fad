package com.bridenix.wms.models.NotificationDetails

/**
 * The booking fields and invite_status ("accepted", "rejected" or other) are read only for
 * meeting invitations.
 */
data class Notification(
    val title: String,
    val description: String,
    val posted_by: String,
    val created_at: String,
    val booking_name: String,
    val location: String,
    val date: String,
    val time: String,
    val invite_status: String
)
