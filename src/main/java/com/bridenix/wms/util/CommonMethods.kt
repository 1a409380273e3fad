package com.bridenix.wms.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.bridenix.wms.requests.RestApiService
import com.bridenix.wms.requests.ServiceGeneratorArcc
import com.myclay.claysdk.api.ClaySDK
import org.threeten.bp.DayOfWeek
import org.threeten.bp.temporal.WeekFields
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.Locale

class CommonMethods {
    companion object {

        /**
         * Every saved value lives in this one preferences file.
         */
        private const val PREFERENCES_NAME = "wms_prefs"

        /**
         * One SDK client for the whole app, so its public key stays the same between calls.
         */
        private var claySdk: ClaySDK? = null

        /**
         * The application context of the last preferences call, for code that has no context of
         * its own (APIConfig.getFreshdeskRequest).
         */
        internal var appContext: Context? = null

        fun getSavedPreferences(context: Context?, key: String, default: String): String? {
            if (context == null) return default
            appContext = context.applicationContext
            return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, default)
        }

        fun savePreferences(context: Context?, key: String, value: String) {
            if (context != null) appContext = context.applicationContext
            context?.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)?.edit()?.putString(key, value)?.apply()
        }

        fun clearSavedPreferences(context: Context?, key: String) {
            context?.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)?.edit()?.remove(key)?.apply()
        }

        fun hideKeyboard(activity: Activity) {
            val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val view = activity.currentFocus ?: View(activity)
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }

        fun showToastIn(context: Context, msg: String) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }

        /**
         * Lets the content draw under a transparent status bar.
         */
        fun statusTransparent(activity: Activity) {
            activity.window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            activity.window.statusBarColor = Color.TRANSPARENT
        }

        /**
         * color is an ARGB colour value.
         */
        fun statusBarColor(activity: Activity, color: Int) {
            activity.window.statusBarColor = color
        }

        fun showLog(msg: String) {
            Log.d("WMS", msg)
        }

        fun checkNetworkConnection(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return connectivityManager.activeNetworkInfo?.isConnected == true
        }

        /**
         * A service for another host, with the same converters as ServiceGeneratorArcc. Retrofit
         * needs the base URL to end in "/", so one is added when missing.
         */
        fun getApiClientPost(baseUrl: String): RestApiService {
            val url = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
            return Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(ServiceGeneratorArcc.gson))
                .build()
                .create(RestApiService::class.java)
        }

        fun getClaySdkInstance(context: Context): ClaySDK {
            if (claySdk == null) {
                claySdk = ClaySDK(context.applicationContext)
            }
            return claySdk as ClaySDK
        }

        /**
         * The seven days, starting at the first day of the week in the device's locale.
         */
        fun daysOfWeekFromLocale(): Array<DayOfWeek> {
            val firstDayOfWeek = WeekFields.of(Locale.getDefault()).firstDayOfWeek
            return Array(7) { firstDayOfWeek.plus(it.toLong()) }
        }

        fun isValidEmail(email: String): Boolean {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }

        /**
         * At least 8 characters, with an upper-case letter, a lower-case letter, a digit and a
         * special character.
         */
        fun isValidPassword(password: String): Boolean {
            return password.length >= 8 &&
                    password.any { it.isUpperCase() } &&
                    password.any { it.isLowerCase() } &&
                    password.any { it.isDigit() } &&
                    password.any { !it.isLetterOrDigit() && !it.isWhitespace() }
        }

        /**
         * The 11-character YouTube video id in a watch, short, embed or youtu.be URL, or null.
         */
        fun getVideoId(url: String): String? {
            val match = Regex("(?:youtu\\.be/|[?&]v=|/embed/|/shorts/|/v/)([A-Za-z0-9_-]{11})").find(url)
            return match?.groupValues?.get(1)
        }
    }
}
