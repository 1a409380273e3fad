/*
 * Defines a data class holding a single meeting_notification string value.
 */
package com.bridenix.wms.requests

data class MeetingNotificationRequest(
    val meeting_notification: String
)
