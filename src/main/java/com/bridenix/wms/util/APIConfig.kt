package com.bridenix.wms.util

import com.bridenix.wms.requests.RestApiService
import com.bridenix.wms.requests.ServiceGeneratorArcc
import okhttp3.Credentials
import okhttp3.Request
import okhttp3.RequestBody

class APIConfig {

    /**
     * The app's own server, the same service ServiceGeneratorArcc builds.
     */
    val apiClientPost: RestApiService
        get() = ServiceGeneratorArcc.apiService

    @JvmName("apiClientPost")
    fun getApiClientPost(): RestApiService = apiClientPost

    /**
     * A POST of body to the help desk's tickets URL, signed with the saved help-desk API key.
     */
    fun getFreshdeskRequest(body: RequestBody): Request {
        val token = CommonMethods.getSavedPreferences(CommonMethods.appContext, "freshdesk_token", "") ?: ""
        return Request.Builder()
            .url(Constants.setting("wms.freshdesk.url", "https://helpdesk.example/api/v2/tickets"))
            .header("Authorization", Credentials.basic(token, "X"))
            .post(body)
            .build()
    }
}
