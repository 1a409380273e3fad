package com.bridenix.wms.models.FeedFilterCatagories

/**
 * The content categories the feed can be filtered by.
 */
data class Data(
    val home_contents: List<HomeContent>
)
