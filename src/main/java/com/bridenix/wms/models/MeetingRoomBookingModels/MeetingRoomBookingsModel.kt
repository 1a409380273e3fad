/*
 * Outermost wrapper that pairs status and message strings with the Data payload.
 */
package com.bridenix.wms.models.MeetingRoomBookingModels

data class MeetingRoomBookingsModel(
    val data: Data,
    val message: String,
    val status: String
)
