/*
 * Immutable pair of a question id and its text, compared by value.
 */
package com.bridenix.wms.models.AllTopicQuestionsModel

data class Question(
    val id: Int,
    val question: String
)
