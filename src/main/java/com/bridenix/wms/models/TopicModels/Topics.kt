/*
 * Wraps one Data payload together with a message and a status string.
 */
package com.bridenix.wms.models.TopicModels

data class Topics(
    val data: Data,
    val message: String,
    val status: String
)
