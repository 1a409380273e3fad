/*
 * Holds one page of a paginated notification list: the DataX items plus page numbers, counts and
 * neighbouring page URLs.
 */
package com.bridenix.wms.models.NotificationListingModel

data class Notifications(
    val current_page: Int,
    val `data`: List<DataX>,
    val first_page_url: String,
    val from: Any,
    val last_page: Int,
    val last_page_url: String,
    val next_page_url: String,
    val path: String,
    val per_page: Int,
    val prev_page_url: Any,
    val to: Any,
    val total: Int
)
