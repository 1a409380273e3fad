/*
 * At process start, loads the ThreeTen backport's time-zone data before any date code runs and
 * forces the light theme on every AppCompat screen.
 */
package com.bridenix.wms.util

import android.app.Application

import androidx.appcompat.app.AppCompatDelegate

import com.jakewharton.threetenabp.AndroidThreeTen

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AndroidThreeTen.init(this)
        AppCompatDelegate.setDefaultNightMode(
            AppCompatDelegate.MODE_NIGHT_NO
        )
    }

}
