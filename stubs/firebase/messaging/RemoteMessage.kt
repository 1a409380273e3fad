// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase messaging, not usable here): a
// pushed message, made from the extras of the Intent that delivers it.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(bundle: Bundle) {

    /** The sender, from the "from" extra. */
    val from: String? = bundle.getString("from")

    /** Every other string extra of the message. */
    val data: Map<String, String> = bundle.keySet()
        .filter { it != "from" && bundle.get(it) is String }
        .associateWith { bundle.getString(it)!! }
}
