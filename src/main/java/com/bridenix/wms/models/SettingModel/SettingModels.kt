/*
 * Wraps the Notification settings in data alongside an unread_count integer.
 */
package com.bridenix.wms.models.SettingModel

data class SettingModels(
    val data: Notification,
    val unread_count: Int
)
