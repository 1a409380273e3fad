/*
 * Holds one ticket record as an immutable value: ids, flags, priority and status are typed,
 * timestamps stay strings, and several fields are typed Any, so the class leaves their shape open.
 */
package com.bridenix.wms.models.MyTicketsModels

/**
 * Being a data class, equality, hashing, copy and toString use every constructor property, so two
 * items are equal only when all fields match.
 */
data class MyTicketsMainModelsItem(
    val associated_tickets_count: Any,
    val association_type: Any,
    val cc_emails: List<Any>,
    val company_id: Any,
    val created_at: String,
    val custom_fields: CustomFields,
    val due_by: String,
    val email_config_id: Any,
    val fr_due_by: String,
    val fr_escalated: Boolean,
    val fwd_emails: List<Any>,
    val group_id: Long,
    val id: Int,
    val is_escalated: Boolean,
    val priority: Int,
    val product_id: Any,
    val reply_cc_emails: List<Any>,
    val requester_id: Long,
    val responder_id: Long,
    val source: Int,
    val spam: Boolean,
    val status: Int,
    val subject: String,
    val tags: List<Any>,
    val ticket_cc_emails: List<Any>,
    val to_emails: Any,
    val type: String,
    val updated_at: String
)
