/*
 * Holds a policy's title, body content and update time, all as plain strings.
 */
package com.bridenix.wms.models.PrivacyPolicyModels

data class Data(
    val content: String,
    val title: String,
    val updated_at: String
)
