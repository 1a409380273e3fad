package com.bridenix.wms.models.FeedPostModels

/**
 * One feed post with all its images. image may be null or empty when the post has none.
 */
data class Content(
    val category_name: String,
    val label_on_link: String,
    val content: String,
    val updated_at: String,
    val image: String?,
    val category_icon: String,
    val visit_site: String,
    val site_url: String,
    val file_type: String,
    val video_url: String,
    val images: List<Image>?
)
