/*
 * Fetches and shows one HTML document: the privacy policy, a meeting room's terms, or the general
 * terms and conditions, chosen by the "type" extra. init shows the progress bar, picks the API
 * call and hands it to ConnectToRetrofit with this activity as its CallBackListener.
 * callBackFunction then hides the bar and parses the reply into PrivacyPolicy with Gson. It binds
 * title, content and update time only when status is "success". Every request sends the saved
 * device_token as a bearer token with the same "notificationdetail" action, which callBackFunction
 * does not read.
 */
package com.bridenix.wms.activities

import android.app.Activity
import android.content.Intent
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.bridenix.wms.MyBaseActivity
import com.bridenix.wms.R
import com.bridenix.wms.models.PrivacyPolicyModels.PrivacyPolicy
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.ConnectToRetrofit
import com.google.gson.Gson

import org.json.JSONObject

class PrivacyPolicyActivity : MyBaseActivity(), CallBackListener {

    /**
     * Starts as "privacy" and is replaced by the "type" extra in init.
     */
    var privacyTnc = "privacy"
    /**
     * Sent to the server only for the "room" type.
     */
    var roomid = ""

    override fun init() {
        CommonMethods.statusTransparent(this)
        showProgressBar(true)
        val apiService = APIConfig().apiClientPost
        if (intent != null) {
            // Both extras are required. getStringExtra returns null for a missing key and !! then
            // throws, so even the privacy and terms screens need an "id" extra.
            privacyTnc = intent?.getStringExtra("type")!!
            roomid = intent?.getStringExtra("id")!!
        }

        val deviceToken = CommonMethods.getSavedPreferences(this, "device_token", "")!!
        // Any type other than "privacy" or "room" loads the general terms and conditions.
        when (privacyTnc) {
            "privacy" -> {
                ConnectToRetrofit(
                    this, this,
                    apiService.getPrivacyPolicy("Bearer $deviceToken"),
                    "notificationdetail",
                    false
                )
            }
            "room" -> {
                ConnectToRetrofit(
                    this, this,
                    apiService.getMeetingRoomTnC("Bearer $deviceToken", roomid),
                    "notificationdetail",
                    false
                )
            }
            else -> {
                ConnectToRetrofit(
                    this, this,
                    apiService.getTermsNCondition("Bearer $deviceToken"),
                    "notificationdetail",
                    false
                )
            }
        }

        // Same badge rule as the other screens: a non-empty value that parses to zero or more
        // shows the badge.
        val refreshCount = CommonMethods.getSavedPreferences(this, "notificationcount", "")
        if (refreshCount!!.isNotEmpty()) {
            if (Integer.parseInt(refreshCount) >= 0) {
                setNotificationCount(true, refreshCount)
            }
        }
    }

    /**
     * Hiding uses INVISIBLE, so the bar keeps its layout space.
     */
    fun showProgressBar(visibility: Boolean) {
        if (visibility) findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE else findViewById<ProgressBar>(
            R.id.progress_bar).visibility = View.INVISIBLE
    }

    override fun subscribeObservers() {

    }

    private fun bindValues(privacyPolicy: PrivacyPolicy) {
        // All three fields are rendered as HTML. updated_at goes to the message view beneath the
        // title.
        findViewById<TextView>(R.id.privacyPolicyDetails).text = Html.fromHtml(privacyPolicy.data.content)
        findViewById<TextView>(R.id.privacyPolicyMsg).text = Html.fromHtml(privacyPolicy.data.updated_at)
        findViewById<TextView>(R.id.privacyPolicyTitle).text = Html.fromHtml(privacyPolicy.data.title)
    }

    override fun initClickListener() {
        findViewById<ImageView>(R.id.bellIcon).setOnClickListener {
            val data = Intent()
            data.putExtra("notification","5")
            setResult(Activity.RESULT_OK, data)
            finish()
        }

        findViewById<ImageView>(R.id.appNameLogo).setOnClickListener {
            val data = Intent()
            data.putExtra("position","9")
            setResult(Activity.RESULT_OK, data)
            finish()
        }
        findViewById<ImageView>(R.id.hamburger).setOnClickListener {
            finish()
        }

        // A View keeps a single click listener, so this replaces the bell handler set above.
        // Tapping the bell then just finishes the screen without setting a result.
        findViewById<ImageView>(R.id.bellIcon).setOnClickListener {
            finish()
        }

    }

    override fun callBackFunction(result: String, action: String) {
        showProgressBar(false)
        // The reply is parsed into a JSONObject and back to a string before Gson reads it. A reply
        // that is not a JSON object throws here, after the progress bar is already hidden.
        val jsonObject = JSONObject(result)
        val privacyPolicy = Gson().fromJson(jsonObject.toString(), PrivacyPolicy::class.java)
        // On a non-success status the views keep their layout text, and only the log below runs.
        if (privacyPolicy != null && privacyPolicy.status == "success") {
            bindValues(privacyPolicy)
        }
        CommonMethods.showLog("Hello Response brother $result")
    }

    /**
     * The count text is always written. false uses GONE rather than INVISIBLE.
     */
    fun setNotificationCount(visibility: Boolean, count: String) {
        findViewById<TextView>(R.id.tvBadgeCount).text = count
        if (visibility) findViewById<RelativeLayout>(R.id.badgCountRl).visibility = View.VISIBLE else findViewById<RelativeLayout>(R.id.badgCountRl).visibility = View.GONE
    }

    override fun getLayout(): Int {
        return R.layout.activity_privacy_policy
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

}
