package com.bridenix.wms.requests.responses

/**
 * Bundles the login credentials with the device type, token, timezone and udid strings.
 */
data class LoginRequest (
    val email: String,
    val password: String,
    val device_type: String,
    val device_token: String,
    val timezone: String,
    val udid: String
)
