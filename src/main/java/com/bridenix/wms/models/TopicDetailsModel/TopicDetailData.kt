/*
 * Groups one Faq, its related articles and an unread count as the payload of DetailsData.
 */
package com.bridenix.wms.models.TopicDetailsModel

data class TopicDetailData(
    val faq: Faq,
    val related_articles:List<RelatedArticle>,
    val unread_count:Int
)
