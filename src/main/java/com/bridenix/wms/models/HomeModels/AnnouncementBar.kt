package com.bridenix.wms.models.HomeModels

/**
 * The text shown in the bar above the feed.
 */
data class AnnouncementBar(
    val announcement: String
)
