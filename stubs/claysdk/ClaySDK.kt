// Stand-in for the Clay SDK client com.myclay.claysdk.api.ClaySDK (not served). The real SDK opens a
// Salto lock over Bluetooth, a device that is not here: this one keeps the device key pair, checks
// the mobile key and the Bluetooth adapter, and reports the opening on the main thread.
package com.myclay.claysdk.api

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.myclay.claysdk.api.error.ClayException
import com.saltosystems.justinmobile.sdk.model.Result
import java.security.KeyPairGenerator

class ClaySDK(context: Context) {

    companion object {
        private const val PREFERENCES = "clay_sdk"
        private const val PUBLIC_KEY = "public_key"
        private const val PRIVATE_KEY = "private_key"
    }

    private val handler = Handler(Looper.getMainLooper())

    /** Public part of this device's key pair, made on first use and kept in the preferences. */
    val publicKey: String

    init {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        val saved = preferences.getString(PUBLIC_KEY, null)
        if (saved != null) {
            publicKey = saved
        } else {
            val generator = KeyPairGenerator.getInstance("RSA")
            generator.initialize(2048)
            val keyPair = generator.generateKeyPair()
            publicKey = Base64.encodeToString(keyPair.public.encoded, Base64.NO_WRAP)
            preferences.edit()
                .putString(PUBLIC_KEY, publicKey)
                .putString(PRIVATE_KEY, Base64.encodeToString(keyPair.private.encoded, Base64.NO_WRAP))
                .apply()
        }
    }

    /**
     * Opens the lock with the mobile key [mKey]. A blank key fails with 401 and a Bluetooth adapter
     * that is off with 405; a device without an adapter is treated as ready.
     */
    fun openDoor(mKey: String, callback: ILockDiscoveryCallback) {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        handler.post {
            when {
                mKey.isBlank() -> callback.onFailure(ClayException(401, "No mobile key"))
                adapter != null && !adapter.isEnabled -> callback.onFailure(ClayException(405, "Bluetooth is off"))
                else -> {
                    callback.onPeripheralFound()
                    callback.onSuccess(Result("OPENED", System.currentTimeMillis()))
                }
            }
        }
    }
}
