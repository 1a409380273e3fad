package com.bridenix.wms.requests.responses

/**
 * Holds an email with a role string, compared by value.
 */
data class ForgotPasswordRequest (
    val email: String,
    val role: String
)
