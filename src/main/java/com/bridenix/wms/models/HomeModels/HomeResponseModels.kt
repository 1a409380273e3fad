/*
 * Holds a home response; every field has a default, so construction needs no arguments.
 */
package com.bridenix.wms.models.HomeModels

data class HomeResponseModels(
    val data: Data? = null,
    val message: String = "",
    val status: String = "false"
)
