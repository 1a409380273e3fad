/*
 * Payload of a booking reply; credits_required is a Float, so it can hold fractions.
 */
package com.bridenix.wms.models.BookingConfirmationModel

data class OrderId(
    val booking_id: Int,
    val unread_count: Int,
    val credits_required:Float
)
