package com.bridenix.wms.models.HomeModels

import java.io.Serializable

/**
 * One feed post. Serializable so it can be passed to the image detail screen as an extra.
 * file_type is "image", "video" or "youtube_url".
 */
data class DataX(
    val category_name: String,
    val label_on_link: String,
    val content: String,
    val updated_at: String,
    val image: String,
    val category_icon: String,
    val visit_site: String,
    val site_url: String,
    val file_type: String,
    val video_url: String
) : Serializable
