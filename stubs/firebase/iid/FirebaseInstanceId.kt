// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase instance id, not usable here:
// the device's instance-id service is not available). The token is made on the device, a random
// UUID kept in the app's preferences so it stays the same for the install.
package com.google.firebase.iid

import android.app.Application
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseInstanceId private constructor(private val context: Context) {

    companion object {
        private const val PREFERENCES = "firebase_instance_id"
        private const val TOKEN = "token"
        private var instance: FirebaseInstanceId? = null

        /** The instance of the running application (like Firebase, it needs no context). */
        fun getInstance(): FirebaseInstanceId {
            if (instance == null) {
                val application = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null) as Application
                instance = FirebaseInstanceId(application)
            }
            return instance as FirebaseInstanceId
        }
    }

    val instanceId: Task<InstanceIdResult>
        get() {
            val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            val saved = preferences.getString(TOKEN, null) ?: UUID.randomUUID().toString().also {
                preferences.edit().putString(TOKEN, it).apply()
            }
            return Tasks.forResult(object : InstanceIdResult {
                override val token = saved
            })
        }
}
