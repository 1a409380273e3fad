/*
 * Sends notification permission changes through a shared NotificationSettingApiClient and exposes
 * its response. The init block takes the client, then adds a mediator that copies each non-null
 * value from the client's notificationSettingResponse. getNotificationSettingResponse returns that
 * client LiveData itself, not the mediator, so observers there also receive any null value.
 */
package com.bridenix.wms.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.bridenix.wms.models.CommonSuccessResponseModel
import com.bridenix.wms.requests.NotificationSettingApiClient
import com.bridenix.wms.requests.responses.NotificationPermissionRequest

class NotificationSettingRepository {

    private val mNotificationSettingLiveData: MediatorLiveData<CommonSuccessResponseModel> = MediatorLiveData()
    private var mNotificationSettingApiClient: NotificationSettingApiClient? = null

    companion object {
        private var instances: NotificationSettingRepository? = null

        /**
         * Created on the first call; every later call returns the same instance.
         */
        fun getInstance(): NotificationSettingRepository {
            if (instances == null) {
                instances = NotificationSettingRepository()
            }
            return instances!!
        }
    }

    init {
        // Must run before initMediators, which throws NullPointerException without a client.
        mNotificationSettingApiClient = NotificationSettingApiClient.getInstance()
        initMediators()

    }

    private fun initMediators() {
        val notificationSettingServiceLiveData: LiveData<CommonSuccessResponseModel> =
            (mNotificationSettingApiClient?.notificationSettingResponse)
                ?: throw NullPointerException()


        mNotificationSettingLiveData.addSource(
            notificationSettingServiceLiveData,
            object : Observer<CommonSuccessResponseModel> {
                override fun onChanged(models: CommonSuccessResponseModel?) {
                    if (models != null) {
                        mNotificationSettingLiveData.value = models
                    }
                }
            })
    }

    fun getNotificationSettingResponse(): MutableLiveData<CommonSuccessResponseModel> {
        return mNotificationSettingApiClient?.notificationSettingResponse ?: throw NullPointerException()
    }

    fun callNotificationSetting(token: String, mNotificationPermissionRequest: NotificationPermissionRequest): Unit? {

        // Returns null with no client, otherwise the client's result. The response is read through
        // getNotificationSettingResponse.
        return mNotificationSettingApiClient?.fetchNotificationSetting(token, mNotificationPermissionRequest)

    }

    fun cancelRequest() {
        // Throws NullPointerException whenever the safe call yields null, as with no client.
        mNotificationSettingApiClient?.cancelRequest() ?: throw NullPointerException()
    }

    fun isNotificationSettingRequestTimedOut(): LiveData<Boolean>? {
        // A null client gives null; a non-null value that is not a LiveData throws
        // ClassCastException.
        return mNotificationSettingApiClient?.isNotificationSettingRequestTimedOut as LiveData<Boolean>?
    }
}
