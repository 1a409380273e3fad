/*
 * Holds a list of Data entries plus string page links and path.
 */
package com.bridenix.wms.models

data class AvailableRoomsListModels(
    val `data`: List<Data>,
    val first_page_url: String,
    val last_page_url: String,
    val next_page_url: String,
    val path: String,
    val prev_page_url: String
)
