package com.bridenix.wms.requests.responses

/**
 * Holds booking hours and credits per hour as strings; as a plain class, it compares by identity,
 * not by value.
 */
class RequireCreditRequest (
    val booking_hours: String,
    val credits_per_hour: String
)
