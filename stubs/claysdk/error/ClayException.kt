// Stand-in for com.myclay.claysdk.api.error.ClayException (Clay SDK, not served): an SDK error with
// its numeric code.
package com.myclay.claysdk.api.error

class ClayException(val errorCode: Int, message: String) : Exception(message)
