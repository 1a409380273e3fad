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
 * Runs one Freshdesk request off the main thread behind a non-cancelable progress dialog, then
 * hands the result to listener tagged with action.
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
        // Client and request are built here on the main thread, so they exist before
        // doInBackground reads them. Both timeouts are two minutes.
        val client = OkHttpClient().newBuilder()

        client.readTimeout(2, TimeUnit.MINUTES)
        client.writeTimeout(2, TimeUnit.MINUTES)
        this.client = client.build()
        request = APIConfig().getFreshdeskRequest(body)
    }


    override fun doInBackground(vararg params: String?): Response {
        var call: Call? = null
        var response: Response? = null
        try {
            if (client != null) {
                call = client!!.newCall(request!!)
            }
            response = call!!.execute()

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return response!!

    }

    override fun onPostExecute(result: Response?) {
        super.onPostExecute(result)
        // The dialog closes before the callback, even when the callback throws.
        dialogProgress?.dismiss()
        System.out.print(result)
        try {
            listener.callBackFunction(result?.body().toString(), action)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }
}
