/*
 * Pairs an integer article id with its question text.
 */
package com.bridenix.wms.models.TopicModels

data class PopularArticle(
    val id: Int,
    val question: String
)
