package com.bridenix.wms.models.HomeModels

/**
 * One page of feed posts; last_page tells whether more pages remain.
 */
data class HomeContents(
    val `data`: List<DataX>,
    val last_page: Int
)
