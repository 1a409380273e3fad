/*
 * Wraps the single post inside a post-details reply's data.
 */
package com.bridenix.wms.models.FeedPostModels

data class Data(
    val content: Content
)
