/*
 * Describes one room record with its Site, its Facilities list, pricing strings and timestamps.
 */
package com.bridenix.wms.models

import com.bridenix.wms.models.AccessRightModels.Site

data class Data(
    val capacity: Int,
    val created_at: String,
    val credits_per_hour: String,
    val deleted_at: String,
    var expanded: String,
    val floor: String,
    val facilities: List<Facilities>,
    val id: Int,
    val image: String,
    val location: String,
    val room_number: String,
    val room_title: String,
    val site_id: Int,
    val status: String,
    val updated_at: String,
    val site: Site,
    val rate: String
)
