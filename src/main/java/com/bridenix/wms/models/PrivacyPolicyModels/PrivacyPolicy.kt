/*
 * Pairs one privacy-policy Data record with a status string in a single object.
 */
package com.bridenix.wms.models.PrivacyPolicyModels

data class PrivacyPolicy(
    val data: Data,
    val status: String
)
