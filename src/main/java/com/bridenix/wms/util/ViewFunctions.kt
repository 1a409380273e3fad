package com.bridenix.wms.util

import android.content.Context
import android.view.View
import android.widget.Toast

/*
 * Plain-function forms of the helpers in Extensions.kt. They sit in a file of their own because
 * each has the same JVM signature as the extension of the same name.
 */

fun makeVisible(view: View) {
    view.visibility = View.VISIBLE
}

fun makeInVisible(view: View) {
    // GONE, like the extension.
    view.visibility = View.GONE
}

/**
 * Only builds the toast, so the caller must call show().
 */
fun showToast(context: Context, msg: String): Toast {
    return Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT)
}

fun String.showLog() {
    showLog(this)
}
