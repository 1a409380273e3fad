/*
 * Passes login requests from the walkthrough login screen to LoginRepository. It returns the
 * repository's LiveData for the login response and for a timeout signal. A flag, set only by
 * callers, records whether the response was already retrieved.
 */
package com.bridenix.wms.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.bridenix.wms.models.LoginResponse.LoginResponseModels
import com.bridenix.wms.repository.LoginRepository
import com.bridenix.wms.requests.responses.LoginRequest

class WalkthroughLoginViewModel : ViewModel() {
    private var mLoginRepository: LoginRepository?
    private var mDidRetrieveResponse: Boolean

    fun getLoginResponse(): MutableLiveData<LoginResponseModels> {
        return mLoginRepository!!.getLoginResponse()
    }

    fun isLoginRequestTimedOut(): LiveData<Boolean> {
        return mLoginRepository!!.isLoginRequestTimedOut()!!
    }

    fun callLoginUseCase(loginRequest: LoginRequest) {
        mLoginRepository!!.callLogin(loginRequest)
    }

    fun setRetrievedLoginResponse(retrievedResponse: Boolean) {
        mDidRetrieveResponse = retrievedResponse
    }


    /**
     * Every method dereferences this repository with !!, so a null from getInstance would surface
     * as a NullPointerException on first use.
     */
    init {
        mLoginRepository = LoginRepository.getInstance()
        mDidRetrieveResponse = false
    }

    fun didRetrieveLoginResponse(): Boolean {
        return mDidRetrieveResponse
    }

}
