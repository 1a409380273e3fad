/*
 * Sends forgot-password requests to the repository from ForgotPasswordRepository.getInstance() and
 * exposes that repository's response and timeout LiveData. It also keeps a flag that callers can
 * use to record that a response was handled.
 */
package com.bridenix.wms.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.bridenix.wms.models.CommonSuccessResponseModel
import com.bridenix.wms.repository.ForgotPasswordRepository
import com.bridenix.wms.requests.responses.ForgotPasswordRequest

class ForgotPasswordViewModel : ViewModel() {

    private var forgotPasswordRepository : ForgotPasswordRepository?
    private var didRetrieveResponse : Boolean
    init {
        forgotPasswordRepository = ForgotPasswordRepository.getInstance()
        didRetrieveResponse = false
    }

    fun getForgotPassword() : LiveData<CommonSuccessResponseModel> {
        return  forgotPasswordRepository!!.getForgotPasswordResponse()
    }

    fun isForgotPasswordRequestTimedOut() : LiveData<Boolean> {
        return forgotPasswordRepository!!.isForgotPasswordRequestTimedOut()!!
    }

    /**
     * Returns nothing, so callers observe getForgotPassword and isForgotPasswordRequestTimedOut
     * for the outcome.
     */
    fun callForgotPasswordUseCase(forgotPasswordRequest: ForgotPasswordRequest) {
        forgotPasswordRepository!!.callForgotPassword(forgotPasswordRequest)
    }



    fun setRetrievedLoginResponse(retrievedResponse : Boolean) {
        this.didRetrieveResponse = retrievedResponse
    }

    fun didRetrieveLoginResponse() : Boolean {
        return this.didRetrieveResponse
    }
}
