/*
 * Holds one room's record as immutable values, nesting a Site and a list of Facilities.
 */
package com.bridenix.wms.models.RoomDetails

import com.bridenix.wms.models.Facilities

/**
 * Timestamps, credits_per_hour and rate stay strings; nothing here parses them.
 */
data class RoomDetail(
    val capacity: Int,
    val created_at: String,
    val credits_per_hour: String,
    val deleted_at: String,
    val facilities: List<Facilities>,
    val floor: String,
    val id: Int,
    val image: String,
    val location: String,
    val room_number: String,
    val room_title: String,
    val site: Site,
    val site_id: Int,
    val status: String,
    val updated_at: String,
    val additional_info: String,
    val rate: String
)
