/*
 * Groups a list of country strings with one paged Events result.
 */
package com.bridenix.wms.models.EventsModel

data class EventModel(
    val countries: List<String>,
    val events: Events
)
