/*
 * Immutable record linking one Site to a site_id held beside it.
 */
package com.bridenix.wms.models.AccessRightModels

data class AccessRight(
    val site: Site,
    val site_id: Int
)
