/*
 * Holds the user record of a login response, including notification settings and sites.
 */
package com.bridenix.wms.models.LoginResponse

data class Data(
    val api_token: Any,
    val created_at: String,
    val deleted_at: Any,
    val email: String,
    val email_verified_at: Any,
    val first_login: String,
    val id: Int,
    val name: String,
    val notification: String,
    val event_notification: String,
    val meeting_notification: String,
    val mobile_key: String,
    val role: String,
    val status: String,
    val updated_at: String,
    val sites: List<String>
)
