/*
 * Builds one Retrofit client when the companion object loads, and every caller of apiService
 * shares it.
 */
package com.bridenix.wms.requests

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.bridenix.wms.util.Constants

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class ServiceGeneratorArcc {
    companion object {
        var gson: Gson = GsonBuilder().setLenient().create()

        /**
         * Scalars is registered first, so String bodies and replies stay raw text and other types
         * fall through to Gson. Retrofit rejects a base URL that does not end with a slash.
         */
        private val retrofitBuilder = Retrofit.Builder()
                .baseUrl(Constants.setting("wms.api.url", "https://service.example/api/"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
        private val retrofit =
                retrofitBuilder.build()

        val apiService : RestApiService=
                retrofit.create(
                        RestApiService::class.java
                )
    }
}
