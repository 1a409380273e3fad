/*
 * Wraps a single event_notification string value in a data class.
 */
package com.bridenix.wms.requests

data class EventMeetingNotificationRequest(
    val event_notification: String
)
