/*
 * Wraps one profile Data record together with an integer unread_count.
 */
package com.bridenix.wms.models.ProfileModels

data class ProfileMainModel(
    val `data`: Data,
    val unread_count: Int
)
