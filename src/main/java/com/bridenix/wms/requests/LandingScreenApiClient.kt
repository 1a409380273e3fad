/*
 * Loads landing-screen data (settings and access rights) from a remote API on a background
 * executor and publishes each result through LiveData that screens observe. Each fetch method
 * replaces its stored runnable with a new one, submits it to the network executor, resets the
 * timeout flag and schedules a cancel of the submitted task after 3000 ms. Runnables publish with
 * postValue because they run off the main thread. A failure posts null, the settings path also
 * sets the timeout flag, and a 401 on access rights posts a placeholder model. All callers share
 * one instance through getInstance, so they observe the same LiveData objects.
 */
package com.bridenix.wms.requests

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bridenix.wms.AppExecutors
import com.bridenix.wms.models.AccessRightModels.AccessRightMainModel
import com.bridenix.wms.models.HomeModels.HomeResponseModels
import com.bridenix.wms.models.MembershipPartnersModels.MembershipPartnersModel
import com.bridenix.wms.models.NotificationListingModel.NotificationsMainModels
import com.bridenix.wms.models.SettingModel.SettingModels
import com.bridenix.wms.util.CommonMethods
import java.io.IOException
import java.util.concurrent.TimeUnit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LandingScreenApiClient {

    companion object {
        //This is a singleton
        private  var instances : LandingScreenApiClient? = null
        /**
         * The first call creates the instance and every later call returns that same object.
         */
        fun getInstance() : LandingScreenApiClient{
            if(instances == null){
                instances = LandingScreenApiClient()
            }
            return instances!!
        }
    }

    /**
     * These start non-null, which the !! in the getters below relies on; setting one to null would
     * make its getter throw.
     */
    var feedLiveData: MutableLiveData<HomeResponseModels>? = MutableLiveData<HomeResponseModels>()
    var notificationListingLiveData: MutableLiveData<NotificationsMainModels>? = MutableLiveData<NotificationsMainModels>()
    var membershipPartnerListingLiveData: MutableLiveData<MembershipPartnersModel>? = MutableLiveData<MembershipPartnersModel>()
    var accessRightListingLiveData: MutableLiveData<AccessRightMainModel>? = MutableLiveData<AccessRightMainModel>()

    /**
     * Returned typed as LiveData so observers read and observe it rather than post to it.
     */
    fun getFeedResponse(): LiveData<HomeResponseModels> {
        return feedLiveData!!
    }

    fun getNotificationListResponse(): LiveData<NotificationsMainModels> {
        return notificationListingLiveData!!
    }

    fun getMembershipPartnersResponse(): LiveData<MembershipPartnersModel> {
        return membershipPartnerListingLiveData!!
    }

    fun getAccessRightResponse(): LiveData<AccessRightMainModel> {
        return accessRightListingLiveData!!
    }

    //Retrieving the data for the settings
    var mSettings: MutableLiveData<SettingModels>? = MutableLiveData()
    /**
     * Holds the most recent settings task; each fetchSettings call replaces it.
     */
    private var mRetrieveSettingsRunnable: RetrieveSettingsRunnable? = null

    val settings: LiveData<SettingModels>
        get() = mSettings!!

    //Retrieving the data for the setings
    fun fetchSettings(token: String) {
        // Dropping the old reference does not stop a task that was already submitted, which keeps
        // running and can still post.
        if (mRetrieveSettingsRunnable != null) {
            mRetrieveSettingsRunnable = null
        }
        mRetrieveSettingsRunnable = RetrieveSettingsRunnable(token)
        // The returned Future is what the scheduled timeout uses to cancel this task.
        val myHandler = AppExecutors.getInstance().networkIO().submit(mRetrieveSettingsRunnable!!)
        // This uses setValue, which LiveData allows only on the main thread, so fetchSettings must
        // be called from it.
        mHomeRequestTimeout.value = false
        // After 3000 ms, cancel(true) interrupts the task if it is still running; if it has
        // already finished, the cancel does nothing. A cancel by timeout posts nothing by itself.
        AppExecutors.getInstance().networkIO().schedule({
            // cancel the request once the timeout has elapsed
            myHandler.cancel(true)
        }, 3000, TimeUnit.MILLISECONDS)
    }

    private var mRetrieveFeedRunnable: RetrieveFeedRunnable? = null

    //Retrieving the data for the feed
    fun fetchFeed(token: String,pageNumber: String) {
        if (mRetrieveFeedRunnable != null) {
            mRetrieveFeedRunnable = null
        }
        mRetrieveFeedRunnable = RetrieveFeedRunnable(token,pageNumber)
        val myHandler = AppExecutors.getInstance().networkIO().submit(mRetrieveFeedRunnable!!)
        // Same main-thread requirement as in fetchSettings.
        mHomeRequestTimeout.value = false
        AppExecutors.getInstance().networkIO().schedule({
            // cancel the request once the timeout has elapsed
            myHandler.cancel(true)
        }, 3000, TimeUnit.MILLISECONDS)
    }

    private var mRetrieveAccessRightRunnable: RetrieveAccessRightRunnable? = null

    //Retrieving the data for the access rights
    fun fetchAccessRight(token: String) {
        if (mRetrieveAccessRightRunnable != null) {
            mRetrieveAccessRightRunnable = null
        }
        mRetrieveAccessRightRunnable = RetrieveAccessRightRunnable(token)
        val myHandler = AppExecutors.getInstance().networkIO().submit(mRetrieveAccessRightRunnable!!)
        // The access-rights runnable only enqueues an asynchronous call, so its run returns at
        // once and this later cancel does not reach the enqueued request.
        mHomeRequestTimeout.value = false
        AppExecutors.getInstance().networkIO().schedule({
            // cancel the request once the timeout has elapsed
            myHandler.cancel(true)
        }, 3000, TimeUnit.MILLISECONDS)
    }

    //for error handling
    private val mHomeRequestTimeout = MutableLiveData<Boolean>()

    val isHomeRequestTimedOut: LiveData<Boolean>
        get() = mHomeRequestTimeout

    /**
     * Sets the cancel flag on the current feed task only.
     */
    fun cancelRequest() {
        mRetrieveFeedRunnable?.cancelRequest()
    }

    //Retrieving the feed results from runnable
    inner class RetrieveFeedRunnable(var token: String,var page: String) : Runnable {
        var cancelRequest: Boolean = false
        override fun run() {
        }

        fun cancelRequest() {
            Log.d("Login", "cancelRequest: canceling the request.")
            cancelRequest = true
        }
    }

    //Retrieving the settings from runnable
    inner class RetrieveSettingsRunnable(var token: String) : Runnable {
        var cancelRequest: Boolean = false
        override fun run() {
            try {
                // execute() blocks this worker thread until the server answers or an IOException
                // is thrown.
                val response: Response<SettingModels>? = ServiceGeneratorArcc.apiService.getSettings(token).execute()
                // If cancelRequest was called while waiting, the response is dropped and nothing
                // is posted, so observers keep their previous value.
                if (cancelRequest) {
                    return
                }
                // Only exactly 200 counts as success; a 201 or 204, for example, goes to the error
                // branch. The body is assumed non-null.
                if (response!!.code() == 200) {
                    val listResource = response.body()!!
                    mSettings?.postValue(listResource)
                } else {
                    val error = response.errorBody()?.string()
                    Log.e("Walkthrough", "run: $error")
                    // Observers must handle a null value and then check the timeout flag to tell a
                    // failure apart.
                    mSettings?.postValue(null)
                    mHomeRequestTimeout.postValue(true)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                mSettings?.postValue(null)
                mHomeRequestTimeout.postValue(true)
            }
        }

        fun cancelRequest() {
            Log.d("Walkthrough", "cancelRequest: canceling the request.")
            cancelRequest = true
        }
    }

    //Retrieving the access rights from runnable
    inner class RetrieveAccessRightRunnable(var token: String) : Runnable {
        var cancelRequest: Boolean = false
        override fun run() {
            // retrieve the data from the server
            try {
                // Builds the call, and enqueue then sends it asynchronously and delivers the
                // outcome to the callback below.
                val response = getAccessRights(token)
                response?.enqueue(object: Callback<AccessRightMainModel> {
                    override fun onFailure(call: Call<AccessRightMainModel>, t: Throwable) {
                        CommonMethods.showLog("LoginApiError " + t.message)
                        accessRightListingLiveData?.postValue(null)
                    }

                    override  fun onResponse(call: Call<AccessRightMainModel>, response: Response<AccessRightMainModel>) {
                        CommonMethods.showLog("membershipPartners ${response.body()}")
                        // A 200 posts the body. A 401 posts a placeholder model with a null first
                        // argument and zero/false fields, so observers can tell an unauthorized
                        // token from other failures. Any other code, such as 500, posts null.
                        if (response.code() == 200) {
                            Log.d("==============digital key",""+response.body().toString())
                            val listResource = response.body()!!
                            accessRightListingLiveData?.postValue(listResource)
                        } else {
                            val error = response.errorBody()?.string()
                            Log.e("Login", "run: $error")
                            if(response.code() == 401) {
                                val errorResource = AccessRightMainModel(null,"",0,false)
                                accessRightListingLiveData?.postValue(errorResource)
                            } else {
                                accessRightListingLiveData?.postValue(null)
                            }
                        }
                    }
                })
                // This check runs after the call is already enqueued, so setting the flag does not
                // keep the callback from posting.
                if (cancelRequest) {
                    return
                }
            } catch (e: IOException) {
                e.printStackTrace()
                accessRightListingLiveData?.postValue(null)
            }
        }

        /**
         * Returns the call without sending it; run decides how it is executed.
         */
        fun getAccessRights(
            token: String,
        ) : Call<AccessRightMainModel>? {
            return ServiceGeneratorArcc.apiService.getDigitalKeys(token)
        }

        fun cancelRequest() {
            Log.d("Login", "cancelRequest: canceling the request.")
            cancelRequest = true
        }
    }
}
