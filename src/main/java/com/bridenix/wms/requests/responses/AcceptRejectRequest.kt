package com.bridenix.wms.requests.responses

/**
 * Pairs a notification id with an action string in one value.
 */
data class AcceptRejectRequest (
    val notification_id: String,
    val action: String
)
