/*
 * Pairs a numeric id with a name for one perk category.
 */
package com.bridenix.wms.models.PerkCategoryModel

data class Category(
    val id: Int,
    val name: String
)
