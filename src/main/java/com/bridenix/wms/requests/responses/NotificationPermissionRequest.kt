package com.bridenix.wms.requests.responses

/**
 * Wraps one notification setting string as a data class value.
 */
data class NotificationPermissionRequest(
    val notification: String
)
