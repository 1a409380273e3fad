/*
 * Holds a status, unavailable dates as plain strings, and a meeting-room count.
 */
package com.bridenix.wms.models.UnavailableDatesModel

data class UnavailableModels(
    val status: String,
    val unavailable_dates: List<String>,
    val meeting_rooms_count: Int
)
