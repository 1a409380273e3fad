/*
 * Pairs an article id with its question text, listed inside TopicDetailData.
 */
package com.bridenix.wms.models.TopicDetailsModel

data class RelatedArticle(
    val id:Int,
    val question:String
)
