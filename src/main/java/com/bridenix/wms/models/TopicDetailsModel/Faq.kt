/*
 * Holds one question-and-answer entry with its ids, status, type and timestamps kept as strings.
 */
package com.bridenix.wms.models.TopicDetailsModel

data class Faq(
    val answer:String,
    val created_at:String,
    val id:Int,
    val question:String,
    val status:String,
    val topic_id:Int,
    val type:String,
    val updated_at:String
)
