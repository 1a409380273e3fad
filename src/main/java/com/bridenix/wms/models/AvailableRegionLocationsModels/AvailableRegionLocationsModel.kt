/*
 * Holds one page of Data entries with paging counts and page URLs; unlike
 * AvailableRegionsListModel, it also carries from, to, last_page and next_page_url.
 */
package com.bridenix.wms.models.AvailableRegionLocationsModels

data class AvailableRegionLocationsModel(
    val current_page: Int,
    val data: List<Data>,
    val first_page_url: String,
    val from: Int,
    val last_page: Int,
    val last_page_url: String,
    val next_page_url: String,
    val path: String,
    val per_page: Int,
    val prev_page_url: String,
    val to: Int,
    val total: Int
)
