/*
 * Groups a topic's name, its non-null list of questions and an unread count.
 */
package com.bridenix.wms.models.AllTopicQuestionsModel

data class TopicQuestions(
    val questions: List<Question>,
    val topic: String,
    val unread_count: Int
)
