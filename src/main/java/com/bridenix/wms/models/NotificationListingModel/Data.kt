package com.bridenix.wms.models.NotificationListingModel

/**
 * notifications is read without a null check.
 */
data class Data(
    val notifications: Notifications
)
