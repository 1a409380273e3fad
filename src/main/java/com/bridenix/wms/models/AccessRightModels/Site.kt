/*
 * Immutable site record; latitude and longitude are Strings, so numeric use needs parsing first.
 */
package com.bridenix.wms.models.AccessRightModels

data class Site(
    val id: Int,
    val site_address: String,
    val site_image: String,
    val site_lat: String,
    val site_long: String,
    val site_name: String,
    val region_id: Int
)
