/*
 * Carries one user's email, first and last name, and salesforceId as strings.
 */
package com.bridenix.wms.models.ProfileModels

data class Data(
    val email: String,
    val first_name: String,
    val last_name: String,
    val salesforceId: String
)
