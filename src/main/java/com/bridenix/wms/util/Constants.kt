package com.bridenix.wms.util

import com.bridenix.wms.models.LoginResponse.Data

object Constants {

    /**
     * The PKCE code verifier of the current door-key sign-in, kept until the token exchange.
     */
    var verifier: String = ""

    /**
     * The signed-in user's data from the login reply.
     */
    var USERDATA: Data? = null

    /**
     * A setting given as a JVM system property, or default when it is not set.
     */
    fun setting(name: String, default: String): String = System.getProperty(name) ?: default

    /**
     * Turns a booking length "HH:mm[:ss]" into a display duration such as "1 HR 30 MINS".
     */
    fun convertTimeToDuration(time: String): String {
        val parts = time.split(":")
        val hours = parts.getOrNull(0)?.trim()?.toIntOrNull() ?: 0
        val minutes = parts.getOrNull(1)?.trim()?.toIntOrNull() ?: 0
        val duration = ArrayList<String>()
        if (hours > 0) duration.add(if (hours == 1) "1 HR" else "$hours HRS")
        if (minutes > 0) duration.add(if (minutes == 1) "1 MIN" else "$minutes MINS")
        return duration.joinToString(" ")
    }
}
