/*
 * Keeps one AppExecutors, built on the first getInstance call and returned on every later call,
 * whose scheduled pool of three threads serves network work handed to networkIO().
 */
package com.bridenix.wms

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * One shared pool for the network request clients.
 */
class AppExecutors {

    private val mNetworkIO: ScheduledExecutorService = Executors.newScheduledThreadPool(3)

    fun networkIO(): ScheduledExecutorService = mNetworkIO

    companion object {
        private var instance: AppExecutors? = null

        fun getInstance(): AppExecutors {
            if (instance == null) {
                instance = AppExecutors()
            }
            return instance as AppExecutors
        }
    }
}
