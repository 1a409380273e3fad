/*
 * Wraps one lazily created progress dialog, so callers can show and hide it repeatedly without
 * building a new dialog each time.
 */
package com.bridenix.wms.util

import android.app.ProgressDialog
import android.content.Context

class CustomProgressLoading {
    private var progressDialog: ProgressDialog? = null

    fun showProgress(context: Context) {

        // The dialog is bound to the context of the first call, and later calls reuse it even when
        // given another context.
        if (progressDialog == null) {

            progressDialog = ProgressDialog(context)
            progressDialog!!.setMessage("Please wait")

            if (progressDialog != null)
                progressDialog!!.show()
        }
        if (progressDialog != null) {
            if (!progressDialog!!.isShowing) {
                progressDialog!!.setCancelable(false)
                progressDialog!!.setCanceledOnTouchOutside(false)
                progressDialog!!.show()
            }
        }
    }

    fun hideProgress() {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing)
                progressDialog!!.dismiss()
        }
    }
}
