/*
 * Describes one event, with every date and time field kept as a raw String and left unparsed.
 */
package com.bridenix.wms.models.EventsModel

import java.io.Serializable

/**
 * Implements Serializable so an instance can go through Java serialization; all its field types
 * are serializable too.
 */
data class Data(
        val created_at: String,
        val end_time: String,
        val event_description: String,
        val event_location: String,
        val event_name: String,
        val event_url: String,
        val id: Int,
        val image_url: String,
        val site_id: Int,
        val start_time: String,
        val status: String,
        val updated_at: String
): Serializable
