package com.bridenix.wms.models.NotificationDetails

/**
 * unread_count travels with the notification so the bell badge can be updated.
 */
data class Data(
    val unread_count: Int,
    val notification: Notification
)
