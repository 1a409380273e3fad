/*
 * Links one facility string to a room through its meeting_room_id.
 */
package com.bridenix.wms.models

data class Facilities (
    val meeting_room_id: Int,
    val facility: String
        )
