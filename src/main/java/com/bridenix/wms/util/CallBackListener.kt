package com.bridenix.wms.util

interface CallBackListener {
    /**
     * Receives a reply's body text, tagged with the action the request was started with.
     */
    fun callBackFunction(result: String, action: String)
}
