/*
 * Describes one topic entry; every field, ids included, is a non-null String.
 */
package com.bridenix.wms.models.TopicListModel

data class Topic(
    val topic:String,
    val value:String,
    val group_id:String,
    val site_id:String,
    val cf_location:String,
    val cf_type:String
)
