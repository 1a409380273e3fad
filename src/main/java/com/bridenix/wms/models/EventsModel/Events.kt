/*
 * One page of a paged event list: its items, page numbers, page URLs and counts.
 */
package com.bridenix.wms.models.EventsModel

/**
 * from and to are typed Any, so callers must check their runtime type before use.
 */
data class Events(
    val current_page: Int,
    val `data`: List<Data>,
    val first_page_url: String,
    val from: Any,
    val last_page: Int,
    val last_page_url: String,
    val next_page_url: String,
    val path: String,
    val per_page: Int,
    val prev_page_url: String,
    val to: Any,
    val total: Int
)
