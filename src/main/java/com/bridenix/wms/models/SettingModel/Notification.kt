/*
 * Groups notification and calendar settings with the site name and website fields, each kept as a
 * String.
 */
package com.bridenix.wms.models.SettingModel

data class Notification(
    val event_notification: String,
    val meeting_notification: String,
    val primary_calendar: String,
    val site_name: String,
    val arcc_spaces_website: String,
    val arcc_spaces_member_portal: String

)
