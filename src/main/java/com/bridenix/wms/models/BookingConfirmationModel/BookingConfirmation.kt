/*
 * Holds a booking reply: an OrderId payload plus message and status text.
 */
package com.bridenix.wms.models.BookingConfirmationModel

data class BookingConfirmation(
    val data: OrderId,
    val message: String,
    val status: String
)
