/*
 * One region entry: ids, an Int distance, and site, region and country names as plain Strings.
 */
package com.bridenix.wms.models.AvailableRegionListModels

data class Data(
    val id: Int,
    val region_id: Int,
    val distance: Int,
    val site_address: String,
    val country_name: String,
    val region_name: String,
    val site_name: String,
)
