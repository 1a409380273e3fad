/*
 * Carries a message and a status string, both required and non-null.
 */
package com.bridenix.wms.models

data class CommonSuccessResponseModel(
    val message: String,
    val status: String

)
