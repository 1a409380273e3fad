/*
 * Reply wrapper; data carries the notification and the unread count.
 */
package com.bridenix.wms.models.NotificationDetails

data class NotificationDetail(
    val `data`: Data
)
