/*
 * Top-level perk category response: a status string plus the CategoryData payload.
 */
package com.bridenix.wms.models.PerkCategoryModel

data class PerkFilterCategory(
    val data: CategoryData,
    val status: String
)
