/*
 * Fetches walkthrough screens on a background executor and exposes them, plus a timeout flag, as
 * LiveData. fetchWalkthrough submits a fresh runnable, clears the timeout flag, and schedules a
 * check 3000 ms later that sets the flag and cancels the task. The runnable posts the parsed body
 * on status 200, and null on any other status or on an IO failure, unless its cancel flag was set
 * first. Callers share one instance from the companion.
 */
package com.bridenix.wms.requests

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.bridenix.wms.AppExecutors
import com.bridenix.wms.models.walkthroughmodels.WalkthroughModels

import java.io.IOException
import java.util.concurrent.TimeUnit

import retrofit2.Call

class WalkthroughApiClient {
    //LiveData
    var mScreens: MutableLiveData<WalkthroughModels>? = MutableLiveData<WalkthroughModels>()
    /**
     * Holds only the latest runnable, so cancelRequest reaches only the most recent fetch.
     */
    private var mRetrieveWalkthroughRunnable: RetrieveWalkthroughRunnable? = null
    private val mWalkthroughRequestTimeout = MutableLiveData<Boolean>()
    val screens : LiveData<WalkthroughModels>
        get() = mScreens!!


    /**
     * Must be called on the main thread, because setValue below throws elsewhere. Each call starts
     * its own request and its own 3000 ms check.
     */
    fun fetchWalkthrough(){
        if(mRetrieveWalkthroughRunnable != null){
            mRetrieveWalkthroughRunnable = null
        }
        mRetrieveWalkthroughRunnable = RetrieveWalkthroughRunnable()

        // Keeps the Future so the scheduled check can interrupt this task if it is still running.
        val handler = AppExecutors.getInstance().networkIO().submit(mRetrieveWalkthroughRunnable!!)

        mWalkthroughRequestTimeout.setValue(false)

        //cancel retrofit call after timeout
        AppExecutors.getInstance().networkIO().schedule(object : Runnable{
            override fun run() {
                // postValue, since this runs on a networkIO thread. True only when no screens have
                // arrived; a kept earlier reply also counts as arrived.
                mWalkthroughRequestTimeout.postValue(mScreens?.value == null)
                // Has no effect on a task that already finished. A task still running is
                // interrupted.
                handler.cancel(true)
            }
        },3000,TimeUnit.MILLISECONDS)
    }

    fun isWalkthroughRequestTimedOut(): LiveData<Boolean> {
        return mWalkthroughRequestTimeout
    }

    fun cancelRequest(){
        val runnable = mRetrieveWalkthroughRunnable
        if(runnable != null){
            runnable.cancelRequest()
        }
    }

    inner class RetrieveWalkthroughRunnable : Runnable{

        var cancelRequest = false


        override fun run() {
            try {
            val response = getWalkthroughApi()!!.execute()
                // The flag is read only after execute() returns, so cancelling drops the result
                // but does not stop the network call.
                if(cancelRequest){
                    return
                }
                // Only an exact 200 counts as success. For example, 201 or 204 takes the error
                // branch and posts null.
                if(response.code() == 200){
                    val walkthroughModels = response.body()!!
                    mScreens?.postValue(walkthroughModels)
                }
                else{
                    Log.e("Walkthrough","run: ${response.errorBody()?.string()}")
                    // Posting null makes the pending timeout check report true, as if nothing had
                    // arrived.
                    mScreens?.postValue(null)
                }
            }
            catch (e: IOException){
                e.printStackTrace()
                // Network failures clear the screens the same way. For example, a failure at 500
                // ms leads to the flag turning true at 3000 ms.
                mScreens?.postValue(null)
            }
        }

        fun getWalkthroughApi() : Call<WalkthroughModels>?{

            return ServiceGeneratorArcc.apiService.getPageContent()
        }

        fun cancelRequest(){
            Log.d("Walkthrough", "cancelRequest: canceling the request.")
            cancelRequest = true
        }
    }

    companion object{
        private var instances : WalkthroughApiClient? = null

        /**
         * Creates the instance on the first call and returns that same one afterwards.
         */
        fun getInstance() : WalkthroughApiClient?{
            if(instances == null){
                instances = WalkthroughApiClient()
            }
            return instances
        }
    }
}
