/*
 * Runs login and forgot-password calls on the shared network executor and reports their outcome
 * through LiveData. Each fetch method clears its result holder, submits a runnable that enqueues
 * the Retrofit call, and schedules a 3000 ms check that sets a timeout flag from whether a result
 * has arrived before it cancels the submitted task. The runnables post the parsed body for HTTP
 * 200 and null for other statuses or an IOException. The companion getInstance hands out one
 * lazily created instance.
 */
package com.bridenix.wms.requests

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.bridenix.wms.AppExecutors
import com.bridenix.wms.models.CommonSuccessResponseModel
import com.bridenix.wms.models.LoginResponse.LoginResponseModels
import com.bridenix.wms.requests.responses.ForgotPasswordRequest
import com.bridenix.wms.requests.responses.LoginRequest
import com.bridenix.wms.util.CommonMethods

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response

class LoginApiClient {
    private var mRetrieveLoginRunnable: RetrieveLoginRunnable? = null
    private var mRetrieveForgotPasswordRunnable: RetrieveForgotPasswordRunnable? = null
    /**
     * Holds the latest login body; null means no reply yet, a non-200 reply or an IOException, and
     * the timeout check cannot tell these apart.
     */
    var loginLiveData: MutableLiveData<LoginResponseModels>? = MutableLiveData<LoginResponseModels>()
    var forgotPasswordLiveData: MutableLiveData<CommonSuccessResponseModel>? =
        MutableLiveData<CommonSuccessResponseModel>()
    /**
     * Set to false on the main thread when a login starts, and posted from the network thread by
     * the scheduled check.
     */
    private val mLoginRequestTimeout: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    private val mForgotPasswordRequestTimeout: MutableLiveData<Boolean> =
        MutableLiveData<Boolean>()

    /**
     * Throws if loginLiveData has been set to null, since the field is public and nullable.
     */
    fun getLoginResponse(): MutableLiveData<LoginResponseModels> {
        return loginLiveData!!
    }

    fun getForgotPasswordResponse(): LiveData<CommonSuccessResponseModel> {
        return forgotPasswordLiveData!!
    }


    /**
     * Must be called on the main thread, because it uses setValue on LiveData before handing work
     * to the network executor.
     */
    fun fetchLogin(loginRequest: LoginRequest) {
        // Dropping the earlier runnable reference does not stop it, so its enqueued call can still
        // post into loginLiveData.
        if (mRetrieveLoginRunnable != null) {
            mRetrieveLoginRunnable = null
        }
        mRetrieveLoginRunnable = RetrieveLoginRunnable(loginRequest = loginRequest)
        // Drop an earlier reply, so the timeout check below sees only this login's reply.
        loginLiveData?.value = null
        val handler = AppExecutors.getInstance().networkIO().submit(mRetrieveLoginRunnable!!)

        // Reset to false so observers see the request as pending until the scheduled check runs.
        mLoginRequestTimeout.setValue(false)
        // After the delay, report a timeout unless a login response has arrived, then cancel the task.
        AppExecutors.getInstance().networkIO().schedule(object : Runnable {
            override fun run() {
                // After 3000 ms, null means a login value is present and true means none arrived.
                if (loginLiveData != null) {
                    // Example: a 200 reply at 1200 ms posts the body, so at 3000 ms the flag
                    // becomes null; with no reply by then it becomes true.
                    if (loginLiveData?.getValue() != null) {
                        mLoginRequestTimeout.postValue(null)
                    } else {
                        mLoginRequestTimeout.postValue(true)
                    }
                } else {
                    mLoginRequestTimeout.postValue(true)
                }
                // Cancels only the executor future with interruption; the Retrofit call was
                // enqueued separately and keeps its own callback.
                handler.cancel(true)
            }
        }, 3000, TimeUnit.MILLISECONDS)
    }

    fun fetchForgotPassword(forgotPasswordRequest: ForgotPasswordRequest) {
        if (mRetrieveForgotPasswordRunnable != null) {
            mRetrieveForgotPasswordRunnable = null
        }
        mRetrieveForgotPasswordRunnable =
            RetrieveForgotPasswordRunnable(forgotPasswordRequest = forgotPasswordRequest)
        // Drop an earlier reply, so the timeout check below sees only this request's reply.
        forgotPasswordLiveData?.value = null
        val handler =
            AppExecutors.getInstance().networkIO().submit(mRetrieveForgotPasswordRunnable!!)

        mForgotPasswordRequestTimeout.setValue(false)
        AppExecutors.getInstance().networkIO().schedule(object : Runnable {
            override fun run() {
                // After 3000 ms, true means no response arrived for this request, false that one did.
                mForgotPasswordRequestTimeout.postValue(forgotPasswordLiveData?.getValue() == null)
                handler.cancel(true)
            }
        }, 3000, TimeUnit.MILLISECONDS)
    }


    /**
     * Emits false at start, then null if a login value was present at the check or true if none
     * was.
     */
    fun isLoginRequestTimedOut(): LiveData<Boolean> {
        return mLoginRequestTimeout
    }

    /**
     * Emits false at start, then true or false from the scheduled check.
     */
    fun isForgotPasswordRequestTimedOut(): LiveData<Boolean> {
        return mForgotPasswordRequestTimeout
    }

    /**
     * Only sets the login runnable's flag; the forgot-password runnable is not touched.
     */
    fun cancelRequest() {
        if (mRetrieveLoginRunnable != null) {
            mRetrieveLoginRunnable?.cancelRequest()
        }
    }

    inner class RetrieveLoginRunnable(var loginRequest: LoginRequest) : Runnable {

        /**
         * Read in run only after enqueue has already returned.
         */
        var cancelRequest: Boolean = false

        override fun run() {

            try {

                val response: Call<LoginResponseModels>? = getLoginApi(loginRequest)
                if (response != null) {
                    // enqueue returns at once and Retrofit invokes the callback later, so run
                    // finishes before any result is posted.
                    response.enqueue(object : retrofit2.Callback<LoginResponseModels> {

                        override fun onFailure(
                            call: Call<LoginResponseModels>,
                            throwable: Throwable
                        ) {
                            // Only logs, so loginLiveData stays null and the 3000 ms check posts
                            // true.
                            CommonMethods.showLog("LoginApiError " + throwable.message)
                        }

                        override fun onResponse(
                            call: Call<LoginResponseModels>,
                            response: Response<LoginResponseModels>
                        ) {
                            CommonMethods.showLog("LoginApi " + response.body())
                            // Exact match: a 201 or 204 goes to the else branch and posts null.
                            if (response.code() == 200) {
                                // A 200 reply without a body throws here.
                                val loginData: LoginResponseModels = response.body()!!
                                loginLiveData?.postValue(loginData)

                            } else {
                                val error: ResponseBody? = response.errorBody()
                                Log.e("Login", "run: " + error?.string())
                                loginLiveData?.postValue(null)

                            }
                        }

                    });
                }
                if (cancelRequest) {
                    return
                }

            } catch (e: IOException) {
                e.printStackTrace()
                // An IOException while building or enqueuing the call posts null, the same as a
                // failed status.
                loginLiveData?.postValue(null)
            }
        }

        /**
         * Builds the Retrofit call from the shared apiService without executing it.
         */
        fun getLoginApi(loginRequest: LoginRequest): Call<LoginResponseModels> {
            return ServiceGeneratorArcc.apiService.login(loginRequest)
        }

        fun cancelRequest() {
            Log.d("Login", "cancelRequest: canceling the request.")
            cancelRequest = true
        }

    }

    inner class RetrieveForgotPasswordRunnable(var forgotPasswordRequest: ForgotPasswordRequest) :
        Runnable {

        var cancelRequest: Boolean = false

        override fun run() {

            try {

                val response: Call<CommonSuccessResponseModel>? =
                    getForgotPasswordApi(forgotPasswordRequest)
                response!!.enqueue(object : retrofit2.Callback<CommonSuccessResponseModel> {
                    override fun onFailure(
                        call: Call<CommonSuccessResponseModel>,
                        throwable: Throwable
                    ) {
                        // Only logs, so forgotPasswordLiveData stays null and the check posts
                        // true.
                        CommonMethods.showLog("run: ${throwable.message}")
                    }

                    override fun onResponse(
                        call: Call<CommonSuccessResponseModel>,
                        response: Response<CommonSuccessResponseModel>
                    ) {
                        // Same exact-200 rule as login: any other status posts null.
                        if (response.code() == 200) {
                            val forgotPasswordData: CommonSuccessResponseModel = response.body()!!
                            forgotPasswordLiveData?.postValue(forgotPasswordData)

                        } else {
                            val error: ResponseBody? = response.errorBody()
                            Log.e("Login", "run: " + error?.string())
                            forgotPasswordLiveData?.postValue(null)

                        }
                    }
                });


            } catch (e: IOException) {
                e.printStackTrace()
                forgotPasswordLiveData?.postValue(null)
            }
        }

        fun getForgotPasswordApi(forgotPasswordRequest: ForgotPasswordRequest): Call<CommonSuccessResponseModel> {
            return ServiceGeneratorArcc.apiService.forgotPassword(forgotPasswordRequest)
        }

        fun cancelRequest() {
            Log.d("Login", "cancelRequest: canceling the request.")
            cancelRequest = true
        }

    }

    companion object {

        private var instances: LoginApiClient? = null

        /**
         * Creates the instance on the first call and returns that same object on every later call.
         */
        fun getInstance(): LoginApiClient {
            if (instances == null) {
                instances = LoginApiClient()
            }
            return instances!!
        }
    }


}
