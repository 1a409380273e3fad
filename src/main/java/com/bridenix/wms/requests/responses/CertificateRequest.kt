package com.bridenix.wms.requests.responses

/**
 * Wraps a single public key string in a data class value.
 */
data class CertificateRequest (
    val public_key: String
)
