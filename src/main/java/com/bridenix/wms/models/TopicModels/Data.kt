/*
 * Bundles topic and article lists with a contact number, key and unread count.
 */
package com.bridenix.wms.models.TopicModels

data class Data(
    val all_topics: List<AllTopic>,
    val call_us_number: String,
    val freshdesk_api_key: String,
    val popular_articles: List<PopularArticle>,
    val unread_count: Int
)
