// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase messaging, not usable
// here: the push service is not available).
package com.google.firebase.messaging

class FirebaseMessaging private constructor() {

    companion object {
        private val instance = FirebaseMessaging()

        fun getInstance(): FirebaseMessaging = instance
    }

    var isAutoInitEnabled = false
}
