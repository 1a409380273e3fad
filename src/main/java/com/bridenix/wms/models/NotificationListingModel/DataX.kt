package com.bridenix.wms.models.NotificationListingModel

/**
 * One notification in the list. status is "read" or "unread", and is a var because the list marks
 * a row read when it is opened. id opens the notification's detail; feed_id names the post a
 * notification about a feed post opens.
 */
data class DataX(
    val id: Int,
    val title: String?,
    val description: String?,
    val created_at: String?,
    var status: String,
    val feed_id: Int = 0
)
