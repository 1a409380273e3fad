/*
 * Bundles the topic list with an unread count, carried as the data of TopicListModel.
 */
package com.bridenix.wms.models.TopicListModel

data class TopicData(
    val topics:List<Topic>,
    val unread_count:Int
)
