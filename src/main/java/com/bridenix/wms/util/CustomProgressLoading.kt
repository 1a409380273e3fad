package com.bridenix.wms.util

import android.app.ProgressDialog
import android.content.Context

/**
 * Keeps one dialog per instance, created on first show and reused after that.
 */
class CustomProgressLoading {
    private var progressBar: ProgressDialog? = null

    fun showProgress(activity: Context) {

        if (progressBar == null) {

            progressBar = ProgressDialog(activity)
            progressBar!!.setMessage("Please wait")

            if (progressBar != null)
                progressBar!!.show()
        }
        if (progressBar != null) {
            if (!progressBar!!.isShowing) {
                progressBar!!.setCancelable(false)
                progressBar!!.setCanceledOnTouchOutside(false)
                progressBar!!.show()
            }
        }
    }

    /**
     * Does nothing if the dialog was never shown or is already dismissed, so repeated calls are
     * harmless.
     */
    fun hideProgress() {
        if (progressBar != null) {
            if (progressBar!!.isShowing)
                progressBar!!.dismiss()
        }
    }
}
