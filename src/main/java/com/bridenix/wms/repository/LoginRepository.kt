/*
 * Gives screens one shared entry point to login. callLogin hands the request to the shared
 * LoginApiClient, and results are read through getLoginResponse. The init block takes the client,
 * then wires two mediators that copy each non-null login and forgot-password response from the
 * client's LiveData. getLoginResponse returns the client's own LiveData rather than a mediator, so
 * its observers also see any null value.
 */
package com.bridenix.wms.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.bridenix.wms.models.CommonSuccessResponseModel
import com.bridenix.wms.models.LoginResponse.LoginResponseModels
import com.bridenix.wms.requests.LoginApiClient
import com.bridenix.wms.requests.responses.LoginRequest

class LoginRepository {

    private val mLoginModelsLiveData: MediatorLiveData<LoginResponseModels> = MediatorLiveData()
    private val mForgotModelsLiveData: MediatorLiveData<CommonSuccessResponseModel> = MediatorLiveData()
    private var mLoginApiClient: LoginApiClient? = null

    companion object {
        private var instances: LoginRepository? = null

        /**
         * Created on the first call; every later call returns the same instance.
         */
        fun getInstance(): LoginRepository {
            if (instances == null) {
                instances = LoginRepository()
            }
            return instances!!
        }
    }

    init {
        // Set before initMediators, which throws NullPointerException when there is no client.
        mLoginApiClient = LoginApiClient.getInstance()
        initMediators()

    }

    private fun initMediators() {
        val loginServiceLiveData: LiveData<LoginResponseModels> =
            (mLoginApiClient?.getLoginResponse())
                ?: throw NullPointerException()


        val forgotServiceLiveData: LiveData<CommonSuccessResponseModel> =
            (mLoginApiClient?.getForgotPasswordResponse())
                ?: throw NullPointerException()

        // Only non-null responses are copied, so a null from the client leaves the last value in
        // place.
        mLoginModelsLiveData.addSource(
            loginServiceLiveData,
            object : Observer<LoginResponseModels> {
                override fun onChanged(models: LoginResponseModels?) {
                    if (models != null) {
                        mLoginModelsLiveData.value = models
                    }
                }
            })


        mForgotModelsLiveData.addSource(
            forgotServiceLiveData,
            object : Observer<CommonSuccessResponseModel> {
                override fun onChanged(models: CommonSuccessResponseModel?) {
                    if (models != null) {
                        mForgotModelsLiveData.value = models
                    }
                }
            })
    }

    fun getLoginResponse(): MutableLiveData<LoginResponseModels> {
        // Throws NullPointerException if there is no client.
        return mLoginApiClient?.getLoginResponse() ?: throw NullPointerException()
    }

    fun callLogin(loginRequest: LoginRequest): Unit? {
        // Returns null instead of Unit when there is no client, so a caller can tell that the
        // request was not sent.
        return mLoginApiClient?.fetchLogin(loginRequest)

    }

    fun cancelRequest() {
        // Throws NullPointerException whenever the safe call yields null, as with no client.
        mLoginApiClient?.cancelRequest() ?: throw NullPointerException()
    }

    fun isLoginRequestTimedOut(): LiveData<Boolean>? {
        return mLoginApiClient?.isLoginRequestTimedOut()

    }
}
