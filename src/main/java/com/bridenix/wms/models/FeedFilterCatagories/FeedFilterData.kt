/*
 * Reply wrapper whose data holds the feed's filter categories.
 */
package com.bridenix.wms.models.FeedFilterCatagories

data class FeedFilterData(
    val `data`: Data
)
