/*
 * Wraps the shared LoginApiClient for the forgot-password flow and is reached through one lazily
 * created instance. Requests, cancellation, the timeout flag and the response are passed through
 * to the client, and construction wires a mediator that copies non-null client responses into a
 * private LiveData.
 */
package com.bridenix.wms.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

import com.bridenix.wms.models.CommonSuccessResponseModel
import com.bridenix.wms.requests.LoginApiClient
import com.bridenix.wms.requests.responses.ForgotPasswordRequest

class ForgotPasswordRepository {

    /**
     * Filled only by the source that initMediators adds.
     */
    private val mForgotModelsLiveData = MediatorLiveData<CommonSuccessResponseModel>()
    private var mLoginApiClient: LoginApiClient? = null

    init {
        mLoginApiClient = LoginApiClient.getInstance()

        // Must run after the client is assigned, because initMediators dereferences it with !!.
        initMediators()
    }

    fun cancelRequest() {
        mLoginApiClient!!.cancelRequest()
    }

    fun isForgotPasswordRequestTimedOut(): LiveData<Boolean>? {
        return mLoginApiClient?.isForgotPasswordRequestTimedOut()
    }

    fun getForgotPasswordResponse(): LiveData<CommonSuccessResponseModel> {
        // Returns the client's own LiveData, not mForgotModelsLiveData.
        return mLoginApiClient!!.getForgotPasswordResponse()
    }

    fun callForgotPassword(forgotPasswordRequest: ForgotPasswordRequest): Unit? {
        return mLoginApiClient?.fetchForgotPassword(forgotPasswordRequest)
    }

    private fun initMediators() {
        val forgotPasswordResponseApiSource = mLoginApiClient!!.getForgotPasswordResponse()
        mForgotModelsLiveData.addSource(forgotPasswordResponseApiSource) { commonSuccessResponseModel ->
            if (commonSuccessResponseModel != null) {
                mForgotModelsLiveData.value = commonSuccessResponseModel
            }
        }
    }

    companion object {

        private var instances: ForgotPasswordRepository? = null

        fun getInstance(): ForgotPasswordRepository? {
            // Creates the repository on the first call, and later calls return that same object.
            if (instances == null) {
                instances = ForgotPasswordRepository()
            }
            return instances
        }
    }
}
