/*
 * Top of a post-details reply; the post sits at data.content.
 */
package com.bridenix.wms.models.FeedPostModels

data class FeedPostDetailsModel(
    val `data`: Data
)
