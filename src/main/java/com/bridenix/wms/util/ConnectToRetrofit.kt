/*
 * Sends a prepared Retrofit string call asynchronously and passes the reply text, with the
 * caller's action tag, to a listener. Each constructor stores its listener, context, call and
 * action and starts the request at once, so creating the object does the work. The first form can
 * show a blocking progress dialog. It answers status 401 with navigation, 404 with a toast and 500
 * by parsing the error body, and it reports transport failures as a toast. The second form shows
 * no dialog, sends only when a network check passes, and tells its listener whether the text came
 * from the success body or the error body.
 */
package com.bridenix.wms.util

import android.accounts.NetworkErrorException
import android.content.Context
import android.util.Log
import android.widget.Toast

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ConnectToRetrofit {

    private var callBackListener: CallBackListener? = null
    private var context: Context? = null
    private var action = ""
    private var call: Call<String>? = null
    private var beginTime: Long = 0
    private var showDialogue = true

    /**
     * One dialog per instance; hideProgress has no effect when the dialog is not showing, so the
     * repeated calls below dismiss it only once.
     */
    val progressbar: CustomProgressLoading = CustomProgressLoading()

    internal var progressText = "Please wait..."


    constructor(callBackListener: CallBackListener, context: Context, call: Call<String>, action: String, showDialogue: Boolean) {
        this.callBackListener = callBackListener
        this.context = context
        this.action = action
        this.showDialogue = showDialogue
        this.call = call
        beginTime = System.currentTimeMillis()
        // The request is enqueued here, so every field must be assigned before this call.
        getData()
    }

    private fun getData() {
        // Shown only when the caller asked for it and a context exists; each response path below
        // hides it again.
        if (showDialogue && context != null) progressbar.showProgress(context!!)
        call!!.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                try {

                    progressbar.hideProgress()

                    // These status branches run first, and then the body check below runs for
                    // every status; Retrofit gives a null body for non-2xx codes, so a 401, 404 or
                    // 500 never reaches the listener through that check.
                    if (response.code() == 401 && context != null) {
                        Navigator.instance.moveToWalkthroughScreen(context!!, true, "")
                    } else if (response.code() == 200) {
                        CommonMethods.showLog("printing status " + response.body())
                    } else if (response.code() == 404 && context != null) {
                        CommonMethods.showToastIn(context!!, "Login Again on salto")
                    } else if (response.code() == 500 && context != null) {
                        // Stays null if the error body is not valid JSON, and then the listener
                        // receives the text "null".
                        var jsonObject: JSONObject? = null
                        try {
                            progressbar.hideProgress()
                            val raw = response.errorBody()!!.string()
                            jsonObject = JSONObject(raw)
                            val msg = jsonObject.optString("message")
                            // A non-empty message shows no toast here, but the listener still
                            // receives the whole object.
                            if (msg.isEmpty()) {
                                Toast.makeText(context, "Something went wrong! Please try again", Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            progressbar.hideProgress()
                            CommonMethods.showToastIn(context!!, "Something Went Wrong! Please report the issue")
                        }

                        if (callBackListener != null) {
                            progressbar.hideProgress()
                            callBackListener!!.callBackFunction(jsonObject.toString(), action)
                        } else {
                            CommonMethods.showToastIn(context!!, "Something Went Wrong! Please report the issue")
                        }
                    }


                    // This is the only place a successful body reaches the first listener; a 2xx
                    // reply with no body produces no callback.
                    if (response.body() != null) {

                        Log.d("DEBUG", "onResponse : " + response.body())
                        if (callBackListener != null) {
                            progressbar.hideProgress()
                            callBackListener!!.callBackFunction(response.body().toString(), action)
                        }
                    }
                } catch (e: Exception) {
                    // Any other exception is swallowed here after the dialog is hidden, and the
                    // listener is not called; one example is a 500 with no error body, where the
                    // !! throws.
                    e.printStackTrace()
                    progressbar.hideProgress()
                }

            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                if (callBackListener != null) {

                    try {
                        progressbar.hideProgress()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                // The listener is never called on a transport failure; only the toast reports it.
                Log.d("DEBUG", "onFailure" + t.fillInStackTrace())
                Toast.makeText(context, getError(t), Toast.LENGTH_LONG).show()
            }

        })


    }


    private fun getError(throwable: Throwable): String {
        progressbar.hideProgress()
        // A timeout or refused connection is not a NetworkErrorException, so it gives "Unable to
        // connect to server".
        return if (throwable is NetworkErrorException) "Unknown server error" else "Unable to connect to server"
    }

    private var saltoCallBackListener: SaltoCallBackListener? = null

    constructor(saltoCallBackListener: SaltoCallBackListener, context: Context, call: Call<String>, action: String) {
        this.saltoCallBackListener = saltoCallBackListener
        this.context = context
        this.action = action
        this.showDialogue = false
        this.call = call
        beginTime = System.currentTimeMillis()
        // When the check fails, nothing is sent and the listener is never called.
        if (CommonMethods.checkNetworkConnection(context)) {
            getSaltoData()
        }
    }

    private fun getSaltoData() {
        call!!.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                try {
                    if (response.code() == 200) {
                        CommonMethods.showLog("printing status " + response.body())
                    } else if (response.code() == 404) {
                        CommonMethods.showToastIn(context!!, "Login Again on salto")
                    }
                    if (response.body() != null) {

                        Log.d("DEBUG", "onResponse : " + response.body())

                        // The third argument is true for a success body and false for error-body
                        // text.
                        saltoCallBackListener!!.callBackFunction(response.body().toString(), action, true)
                    } else {

                        // With no error body the !! throws, the catch below swallows it, and the
                        // listener gets no call.
                        saltoCallBackListener!!.callBackFunction(response.errorBody()?.string()!!, action, false)

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // Failures are only logged, so this listener gets no callback.
            override fun onFailure(call: Call<String>, t: Throwable) {
                Log.d("DEBUG", "onFailure" + t.fillInStackTrace())
            }

        })


    }

}
