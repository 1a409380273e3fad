/*
 * Holds one topic entry: an integer id paired with its topic text.
 */
package com.bridenix.wms.models.TopicModels

data class AllTopic(
    val id: Int,
    val topic: String
)
