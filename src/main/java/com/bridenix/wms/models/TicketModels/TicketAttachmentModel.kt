/*
 * Holds one ticket attachment's metadata as a data class.
 */
package com.bridenix.wms.models.TicketModels

data class TicketAttachmentModel(
    val attachment_url: String,
    val content_type: String,
    val created_at: String,
    val id: Long,
    val name: String,
    val size: Int,
    val updated_at: String
){
    /**
     * Prints only the name, followed by a newline.
     */
    override fun toString(): String {
        return "${name} \n"
    }
}
