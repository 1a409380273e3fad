/*
 * Combines one credit Data record with message and status strings in a single object.
 */
package com.bridenix.wms.models.RequireCreditsModel

data class RequireCreditModel(
    val `data`: Data,
    val message: String,
    val status: String
)
