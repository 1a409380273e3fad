/*
 * Holds one page of region Data entries with page number, page size, total and page URLs; every
 * property is non-nullable.
 */
package com.bridenix.wms.models.AvailableRegionListModels

data class AvailableRegionsListModel(
    val current_page: Int,
    val data: List<Data>,
    val first_page_url: String,
    val last_page_url: String,
    val path: String,
    val per_page: Int,
    val prev_page_url: String,
    val total: Int
)
