/*
 * Groups the perk category list with an unread count beside it.
 */
package com.bridenix.wms.models.PerkCategoryModel

data class CategoryData(
    val categories: List<Category>,
    val unread_count: Int
)
