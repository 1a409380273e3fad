/*
 * Wraps a topic-list response: the TopicData payload plus message and status strings.
 */
package com.bridenix.wms.models.TopicListModel

data class TopicListModel(
    val data:TopicData,
    val message:String,
    val status:String
)
