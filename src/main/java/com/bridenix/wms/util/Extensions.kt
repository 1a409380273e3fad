/*
 * Small shared helpers for toasts, view visibility and console logging.
 */
package com.bridenix.wms.util

import android.content.Context
import android.view.View
import android.widget.Toast

/**
 * Returns the toast without showing it; callers must call show().
 */
fun Context.showToast(msg: String): Toast {
    return Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT)
}

fun View.makeVisible() {
    this.visibility = View.VISIBLE
}

fun View.makeInVisible() {
    this.visibility = View.GONE
}

fun showLog(msg: String) {
    print("==Tamsin $msg")
}
