/*
 * Wraps one TopicQuestions with message and status strings; none of the three may be null.
 */
package com.bridenix.wms.models.AllTopicQuestionsModel

data class AllTopicQuestions(
    val data: TopicQuestions,
    val message: String,
    val status: String
)
