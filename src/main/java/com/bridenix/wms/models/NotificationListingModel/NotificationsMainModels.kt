/*
 * Wraps a notification response in an optional Data payload, a status and a message.
 */
package com.bridenix.wms.models.NotificationListingModel

data class NotificationsMainModels(
    val data: Data? = null,
    val status: String="",
    var message : String="",
)
