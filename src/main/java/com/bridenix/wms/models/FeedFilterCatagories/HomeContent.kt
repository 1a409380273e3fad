package com.bridenix.wms.models.FeedFilterCatagories

import com.bridenix.wms.models.PerkCategoryModel.Category

/**
 * A content category has the same id and name as a perk category.
 */
typealias HomeContent = Category
