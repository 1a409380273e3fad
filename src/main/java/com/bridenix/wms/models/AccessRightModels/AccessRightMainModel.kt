/*
 * Groups access rights, a card background string, unread count and active flag; only access_rights
 * may be null.
 */
package com.bridenix.wms.models.AccessRightModels

data class AccessRightMainModel(

    val access_rights: List<AccessRight>?,
    val key_card_background: String,
    val unread_count: Int,
    val isActive: Boolean
)
