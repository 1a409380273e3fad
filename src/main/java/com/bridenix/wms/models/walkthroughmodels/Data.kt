/*
 * Holds the walkthrough payload: contact emails, splash image and screens.
 */
package com.bridenix.wms.models.walkthroughmodels

data class Data(
    val help_email: String,
    val support_email: String,
    val splash_image: String,
    val screens: List<Screen>
)
