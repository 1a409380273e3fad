/*
 * Pairs the current password with the new one in one value.
 */
package com.bridenix.wms.requests

data class UpdatePasswordRequest (
    val current_password: String,
    val new_password: String
)
