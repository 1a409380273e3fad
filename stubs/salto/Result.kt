// Stand-in for com.saltosystems.justinmobile.sdk.model.Result (Salto JustIN Mobile SDK, not
// served): what a lock answered to an opening.
package com.saltosystems.justinmobile.sdk.model

class Result(val opResult: String, val time: Long) {
    override fun toString() = "Result(opResult=$opResult, time=$time)"
}
