/*
 * Top-level walkthrough response: a status string wrapping the Data payload.
 */
package com.bridenix.wms.models.walkthroughmodels

data class WalkthroughModels(
    val data: Data,
    val status: String
)
