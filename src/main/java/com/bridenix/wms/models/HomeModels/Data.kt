package com.bridenix.wms.models.HomeModels

/**
 * home_contents is read without a null check, so the reply must always carry it.
 */
data class Data(
    val home_contents: HomeContents,
    val announcement_bar: AnnouncementBar?,
    val unread_count: Int
)
