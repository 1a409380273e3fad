/*
 * Runs one request built by APIConfig().getFreshdeskRequest from the given body on a background
 * thread, with a non-cancelable progress dialog shown meanwhile, then passes the response text and
 * the caller's action string to the listener. onPreExecute shows the dialog and stores the client
 * and request in fields, doInBackground executes them, and onPostExecute dismisses the dialog and
 * reads the body on the main thread.
 */
package com.bridenix.wms.util

import android.app.ProgressDialog
import android.content.Context
import android.os.AsyncTask

import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * action plays no part in the request; it goes back to the listener unchanged, so one callback can
 * tell several requests apart.
 */
class FreshDeskUtils(
    var context: Context,
    var body: RequestBody,
    var listener: CallBackListener,
    var action: String
) : AsyncTask<String, String, Response>() {

    var dialogProgress: ProgressDialog? = ProgressDialog(context)
    var client: OkHttpClient? = null
    var request: Request? = null

    override fun onPreExecute() {
        super.onPreExecute()
        dialogProgress?.setMessage("Please wait...")
        dialogProgress?.setCancelable(false)
        dialogProgress?.setCanceledOnTouchOutside(false)
        dialogProgress?.show()
        val builder = OkHttpClient().newBuilder()

        // Two-minute read and write timeouts; the connect timeout keeps the OkHttp default.
        builder.readTimeout(2, TimeUnit.MINUTES)
        builder.writeTimeout(2, TimeUnit.MINUTES)
        this.client = builder.build()
        request = APIConfig().getFreshdeskRequest(body)
    }


    override fun doInBackground(vararg params: String?): Response? {
        var call: Call? = null
        var response: Response? = null
        try {
            if (client != null) {
                call = client!!.newCall(request!!)
            }
            response = call!!.execute()
            // Reads the whole body here, off the main thread, for onPostExecute to hand on.
            response.body()?.source()?.request(Long.MAX_VALUE)

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // Null when the request failed.
        return response

    }

    override fun onPostExecute(result: Response?) {
        super.onPostExecute(result)
        dialogProgress?.dismiss()
        System.out.print(result)
        try {
            // A failed request (null result) does not reach the listener.
            result?.body()?.string()?.let { listener.callBackFunction(it, action) }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }
}
