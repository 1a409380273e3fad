/*
 * Pairs a site's id with its region_id as immutable Int values.
 */
package com.bridenix.wms.models.RoomDetails

data class Site(
    val id: Int,
    val region_id: Int
)
