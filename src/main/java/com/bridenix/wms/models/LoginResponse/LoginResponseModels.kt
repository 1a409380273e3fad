/*
 * Wraps a login response: tokens, token type, the user Data record, message and status.
 */
package com.bridenix.wms.models.LoginResponse

data class LoginResponseModels(
    val access_token: String,
    val data: Data,
    val message: String,
    val status: String,
    val token_type: String,
    val freshdesk_token: String
)
