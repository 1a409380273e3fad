/*
 * Hands walkthrough screens from SplashRepository to the splash screen. getScreensApi starts the
 * request, and walkthrough and isWalkthroughRequestTimedOut expose the repository's LiveData for
 * the result and for a timeout. A caller-set flag marks whether the screens were already
 * retrieved.
 */
package com.bridenix.wms.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.bridenix.wms.models.walkthroughmodels.WalkthroughModels
import com.bridenix.wms.repository.SplashRepository

class SplashviewModel : ViewModel() {
    private var mSplashRepository: SplashRepository?
    private var mDidRetrieveScreens: Boolean

    /**
     * The getter asks the repository on every read, so it always returns whatever LiveData the
     * repository holds at that moment.
     */
    val walkthrough: LiveData<WalkthroughModels>
        get() = mSplashRepository!!.getWalkthroughScreens()


    fun isWalkthroughRequestTimedOut(): LiveData<Boolean> {
        return mSplashRepository!!.isWalkthroughRequestTimedOut()!!
    }

    fun getScreensApi() {
        mSplashRepository!!.getScreensApi()
    }

    fun setRetrievedScreens(retrievedScreens: Boolean) {
        mDidRetrieveScreens = retrievedScreens
    }


    init {
        mSplashRepository = SplashRepository.getInstance()
        mDidRetrieveScreens = false
    }

    fun didRetrieveScreens(): Boolean {
        return mDidRetrieveScreens
    }

}
