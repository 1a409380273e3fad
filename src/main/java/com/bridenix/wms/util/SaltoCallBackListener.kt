/*
 * Callback for a result string, its action and an error flag; it may throw JSON or Clay
 * exceptions.
 */
package com.bridenix.wms.util

import com.myclay.claysdk.api.error.ClayException

import org.json.JSONException

interface SaltoCallBackListener {
    @Throws(JSONException::class, ClayException::class)
    fun callBackFunction(result: String, action: String, responseError: Boolean)
}
