/*
 * Sends a notification-settings POST on the network executor and reports the result through two
 * LiveData streams: the parsed reply, and a timeout flag set by a check scheduled 3 seconds later.
 * fetchNotificationSetting clears the previous reply, submits a
 * RetrieveNotificationSettingRunnable, and arms the timeout check. The runnable enqueues the
 * Retrofit call from ServiceGeneratorArcc.apiService and posts the reply into the shared LiveData.
 * Callers get one shared instance from getInstance, so every observer watches the same two
 * streams.
 */
package com.bridenix.wms.requests

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.bridenix.wms.AppExecutors
import com.bridenix.wms.models.CommonSuccessResponseModel
import com.bridenix.wms.requests.responses.NotificationPermissionRequest
import com.bridenix.wms.util.CommonMethods

import java.io.IOException
import java.util.concurrent.TimeUnit

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class  NotificationSettingApiClient {

    /**
     * Holds the most recently submitted runnable; the outer cancelRequest() reaches only this one.
     */
    private var mRetrieveNotificationSettingRunnable: RetrieveNotificationSettingRunnable? = null
    var notificationSettingLiveData: MutableLiveData<CommonSuccessResponseModel>? = MutableLiveData()
    /**
     * The getter uses !!, so it throws if notificationSettingLiveData has been set to null.
     */
    val notificationSettingResponse : MutableLiveData<CommonSuccessResponseModel> get() = notificationSettingLiveData!!
    /**
     * Three states: false while a request is pending, true when the check finds no reply, null
     * when a reply was present.
     */
    private val mNotificationSettingRequestTimedOut = MutableLiveData<Boolean?>()
    /**
     * Must be called on the main thread, because it assigns LiveData values with setValue, which
     * LiveData rejects on other threads.
     */
    fun fetchNotificationSetting(
            token: String,
            mNotificationPermissionRequest: NotificationPermissionRequest
    ) {
        // Replacing the reference does not stop an earlier task that was already submitted.
        if (mRetrieveNotificationSettingRunnable != null) {
            mRetrieveNotificationSettingRunnable = null
        }
        mRetrieveNotificationSettingRunnable = RetrieveNotificationSettingRunnable(token,mNotificationPermissionRequest)
        // Drop an earlier reply, so the timeout check below sees only this request's reply.
        notificationSettingLiveData?.value = null
        val handler = AppExecutors.getInstance().networkIO().submit(
                mRetrieveNotificationSettingRunnable!!
        )
        // Reset before the timer is armed, so observers see false for the whole of each new
        // request.
        mNotificationSettingRequestTimedOut.value = false
        // After 3 seconds, flag a timeout unless a response has arrived, then cancel the task.
        AppExecutors.getInstance().networkIO().schedule(
                Runnable {
                    if (notificationSettingLiveData != null) {
                        // The check reads .value, which changes only after the main thread applies
                        // a postValue. Example: a 200 reply at 1.2 s posts its body, so at 3 s the
                        // flag becomes null. A non-200 reply posts null, so it is reported as
                        // true.
                        if (notificationSettingLiveData?.value != null) {
                            mNotificationSettingRequestTimedOut.postValue(null)
                        } else {
                            mNotificationSettingRequestTimedOut.postValue(true)
                        }
                    } else {
                        mNotificationSettingRequestTimedOut.postValue(true)
                    }
                    // Runs whether or not a reply came; it cancels the Future returned by submit.
                    handler.cancel(true)
                },
                3000,
                TimeUnit.MILLISECONDS
        )
    }

    /**
     * Inner class, so its callbacks can post into the outer instance's
     * notificationSettingLiveData.
     */
    inner class RetrieveNotificationSettingRunnable
    (var token: String, var notificationPermissionRequest: NotificationPermissionRequest) :
            Runnable {
        var cancelRequest: Boolean = false
        override fun run() {
            try {
                // enqueue returns at once and the callbacks run later, so run() ends before any
                // reply is known.
                getNotificationSetting(token,notificationPermissionRequest)?.enqueue(object : Callback<CommonSuccessResponseModel> {
                    override fun onFailure(call: Call<CommonSuccessResponseModel>, t: Throwable) {
                        // Nothing is posted here, so the reply stays null and the timeout check
                        // reports true.
                        CommonMethods.showLog("LoginApiError " + t.message)
                    }

                    override fun onResponse(call: Call<CommonSuccessResponseModel>, response: Response<CommonSuccessResponseModel>) {
                        CommonMethods.showLog("LoginApi " + response.body())
                        // Only an exact 200 counts as success; any other code, 201 included, goes
                        // to the error branch and posts null.
                        if (response.code() == 200) {
                            var obj: CommonSuccessResponseModel = response.body()!!
                            notificationSettingLiveData?.postValue(obj)
                        } else {
                            // string() reads the error body stream, which can be read only once.
                            Log.e("Login", "run: " + response.errorBody()?.string())
                            notificationSettingLiveData?.postValue(null)
                        }
                    }
                })

                if (cancelRequest) {
                    return
                }

            } catch (e: IOException) {
                e.printStackTrace()
                notificationSettingLiveData?.postValue(null)
            }
        }

        fun getNotificationSetting(
                token: String,
                mNotificationPermissionRequest: NotificationPermissionRequest
        ): Call<CommonSuccessResponseModel>? {
            // Prefixes the scheme, so token "abc" becomes the header value "Bearer abc".
            return ServiceGeneratorArcc.apiService
                .notificationSetting("Bearer " + token, mNotificationPermissionRequest)
        }

        fun cancelRequest() {
            Log.d("Login", "cancelRequest: canceling the request.")
            cancelRequest = true
        }

    }

    val isNotificationSettingRequestTimedOut: LiveData<Boolean?>
        get() = mNotificationSettingRequestTimedOut

    /**
     * Reaches only the runnable from the latest fetchNotificationSetting call.
     */
    fun cancelRequest() {
        if (mRetrieveNotificationSettingRunnable != null) {
            mRetrieveNotificationSettingRunnable?.cancelRequest()
        }
    }

    companion object {
        private var instances: NotificationSettingApiClient? = null
        /**
         * Creates the instance on the first call and returns that same object afterwards.
         */
        fun getInstance(): NotificationSettingApiClient {
            if (instances == null) {
                instances = NotificationSettingApiClient()
            }
            return instances!!
        }
    }

}
