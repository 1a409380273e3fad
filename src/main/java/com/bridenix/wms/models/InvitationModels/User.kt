/*
 * Holds one entry of an invitation's user list: email, numeric id and name.
 */
package com.bridenix.wms.models.InvitationModels

data class User(
    val email: String,
    val id: Int,
    val name: String
)
