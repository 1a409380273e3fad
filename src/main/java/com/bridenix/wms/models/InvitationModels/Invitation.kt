/*
 * Holds an invitation response: a user list plus message and status strings.
 */
package com.bridenix.wms.models.InvitationModels

data class Invitation(
    val data: List<User>,
    val message: String,
    val status: String
)
