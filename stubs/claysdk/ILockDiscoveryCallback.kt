// Stand-in for com.myclay.claysdk.api.ILockDiscoveryCallback (Clay SDK, not served): the outcome of
// ClaySDK.openDoor.
package com.myclay.claysdk.api

import com.myclay.claysdk.api.error.ClayException
import com.saltosystems.justinmobile.sdk.model.Result

interface ILockDiscoveryCallback {
    fun onPeripheralFound()
    fun onSuccess(result: Result)
    fun onFailure(e: ClayException?)
}
