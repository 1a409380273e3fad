/*
 * Holds the credits required and remaining as Float values, plus an integer unread_count.
 */
package com.bridenix.wms.models.RequireCreditsModel

data class Data(
    val credits_required: Float,
    val remaining_credit: Float,
    val unread_count: Int
)
