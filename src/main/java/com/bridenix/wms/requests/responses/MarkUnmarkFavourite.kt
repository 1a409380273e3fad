package com.bridenix.wms.requests.responses

/**
 * Pairs an item id with an action string in one value.
 */
data class MarkUnmarkFavourite (
    val id: String,
    val action: String
)
