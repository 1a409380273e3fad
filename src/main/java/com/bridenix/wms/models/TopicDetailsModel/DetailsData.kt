/*
 * Holds one topic-detail response: its message and status strings plus the TopicDetailData
 * payload.
 */
package com.bridenix.wms.models.TopicDetailsModel

data class DetailsData(
    val message:String,
    val status:String,
    val data:TopicDetailData
)
