/*
 * Connects a notification-settings screen to NotificationSettingRepository.
 * callNotificationSetting sends a permission request together with a device token read from saved
 * preferences. The result and a timeout signal come back through LiveData that the repository
 * supplies. A Boolean flag, changed only by callers, records whether a response has already been
 * retrieved.
 */
package com.bridenix.wms.viewmodels

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.bridenix.wms.models.CommonSuccessResponseModel
import com.bridenix.wms.repository.NotificationSettingRepository
import com.bridenix.wms.requests.responses.NotificationPermissionRequest
import com.bridenix.wms.util.CommonMethods

class NotificationSettingViewModel : ViewModel() {
    private var mNotificationSettingRepository: NotificationSettingRepository?
    private var mDidRetrieveResponse: Boolean


    fun getNotificationSettingResponse(): MutableLiveData<CommonSuccessResponseModel> {
        return mNotificationSettingRepository!!.getNotificationSettingResponse()
    }

    fun isNotificationSettingRequestTimedOut(): LiveData<Boolean> {
        // The second !! makes a null LiveData from the repository throw NullPointerException here
        // instead of reaching the observer.
        return mNotificationSettingRepository!!.isNotificationSettingRequestTimedOut()!!
    }

    fun callNotificationSetting(
        context: Context,
        notificationPermissionRequest: NotificationPermissionRequest
    ) {
        // An empty string is the fallback when no token is stored, so the request is still sent;
        // the !! throws only if the helper itself returns null.
        val device_token: String = CommonMethods.getSavedPreferences(context, "device_token", "")!!
        mNotificationSettingRepository!!.callNotificationSetting(
            device_token,
            notificationPermissionRequest
        )
    }

    /**
     * The view model never changes this flag on its own, so it stays false until a caller sets it.
     */
    fun setRetrievedNotificationResponse(retrievedResponse: Boolean) {
        mDidRetrieveResponse = retrievedResponse
    }


    init {
        mNotificationSettingRepository = NotificationSettingRepository.getInstance()
        mDidRetrieveResponse = false
    }

    fun didRetrieveNotificationSettingResponse(): Boolean {
        return mDidRetrieveResponse
    }

}
