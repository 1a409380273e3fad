/*
 * Holds one ticket as an immutable value, with times kept as strings, ids, codes and flags as
 * numbers and booleans, and nested custom fields and attachments. Fields typed Any accept any
 * non-null value.
 */
package com.bridenix.wms.models.TicketModels

/**
 * Being a data class, it gets equals, hashCode and copy over every constructor property, so two
 * tickets compare equal only when all fields, lists included, match. No property is nullable, so a
 * missing value cannot be stored.
 */
data class TicketData(
    val association_type: Any,
    val attachments: List<TicketAttachmentModel>,
    val cc_emails: List<Any>,
    val company_id: Any,
    val created_at: String,
    val custom_fields: CustomFields,
    val description: String,
    val description_text: String,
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
    val source_additional_info: Any,
    val spam: Boolean,
    val status: Int,
    val subject: String,
    val tags: List<Any>,
    val ticket_cc_emails: List<Any>,
    val to_emails: Any,
    val type: String,
    val updated_at: String
)
