/*
 * Loads walkthrough screens for the splash flow through a shared WalkthroughApiClient.
 * getScreensApi starts the fetch, and getWalkthroughScreens hands out the client's screens
 * LiveData. A mediator built in init copies each non-null value from it.
 */
package com.bridenix.wms.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

import com.bridenix.wms.models.walkthroughmodels.WalkthroughModels
import com.bridenix.wms.requests.WalkthroughApiClient

class SplashRepository {

    /**
     * Declared without an initializer, so init must assign it before initMediators adds a source
     * to it.
     */
    private val mWalkthroughModels: MediatorLiveData<WalkthroughModels>
    private var mWalkthroughApiClient: WalkthroughApiClient? = null

    companion object {
        private var instances: SplashRepository? = null

        /**
         * Created on the first call; every later call returns the same instance.
         */
        fun getInstance(): SplashRepository {
            if (instances == null) {
                instances =
                    SplashRepository()
            }
            return instances!!
        }
    }

    init {
        // Order matters: the mediator and client must both exist before initMediators uses them.
        mWalkthroughModels = MediatorLiveData()
        mWalkthroughApiClient = WalkthroughApiClient.getInstance()
        initMediators()
    }

    private fun initMediators() {
        val walkthroughServiceApi: LiveData<WalkthroughModels> =
            (mWalkthroughApiClient?.screens) ?: throw NullPointerException()

        mWalkthroughModels.addSource(
            walkthroughServiceApi,
            object : Observer<WalkthroughModels> {
                override fun onChanged(models: WalkthroughModels?) {
                    if (models != null) {
                        mWalkthroughModels.value = models
                    }
                }
            })
    }

    fun getWalkthroughScreens(): LiveData<WalkthroughModels> {
        // Returns the client's LiveData, not the mediator; throws NullPointerException with no
        // client.
        return mWalkthroughApiClient?.screens ?: throw NullPointerException()
    }

    fun getScreensApi(): Unit? {
        // Returns null when there is no client, so the fetch was not started.
        return mWalkthroughApiClient?.fetchWalkthrough()
    }

    fun cancelRequest() {
        mWalkthroughApiClient?.cancelRequest() ?: throw NullPointerException()
    }

    fun isWalkthroughRequestTimedOut(): LiveData<Boolean>? {
        // Returns null when there is no client.
        return mWalkthroughApiClient?.isWalkthroughRequestTimedOut()
    }
}
