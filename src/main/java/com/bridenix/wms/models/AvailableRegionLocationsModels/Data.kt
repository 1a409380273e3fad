/*
 * One location entry: id, names, status and sites_count, with created_at and updated_at kept as
 * plain Strings.
 */
package com.bridenix.wms.models.AvailableRegionLocationsModels

data class Data(
    val country_name: String,
    val created_at: String,
    val id: Int,
    val sites_count: Int,
    val region_name: String,
    val status: String,
    val updated_at: String
)
