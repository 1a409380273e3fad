package com.bridenix.wms.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.bridenix.wms.models.CommonSuccessResponseModel
import com.bridenix.wms.repository.ForgotPasswordRepository
import com.bridenix.wms.requests.responses.ForgotPasswordRequest

class ForgotPasswordViewModel : ViewModel() {

    private var loginRepository : ForgotPasswordRepository?
    private var didRetrieveResonse : Boolean
    init {
        // The getters below return the repository's LiveData directly, not streams held by this
        // view model.
        loginRepository = ForgotPasswordRepository.getInstance()
        didRetrieveResonse = false
    }

    fun getForgotPassword() : LiveData<CommonSuccessResponseModel> {
        // Throws NullPointerException if ForgotPasswordRepository.instance was null when this view
        // model was built.
        return  loginRepository!!.getForgotPasswordResponse()
    }

    fun isForgotPasswordRequestTimedOut() : LiveData<Boolean> {
        return loginRepository!!.isForgotPasswordRequestTimedOut()!!
    }

    fun callForgotPasswordUseCase(forgotPasswordRequest: ForgotPasswordRequest) {
        loginRepository!!.callForgotPassword(forgotPasswordRequest)
    }



    /**
     * Kept in the ViewModel so the flag survives configuration changes that recreate the screen.
     */
    fun setRetrievedLoginResponse(retrievedRecipe : Boolean) {
        this.didRetrieveResonse = retrievedRecipe
    }

    fun didRetrieveLoginResponse() : Boolean {
        return this.didRetrieveResonse
    }
}
