package com.bridenix.wms.activities

import android.util.Log
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bridenix.wms.MyBaseActivity
import com.bridenix.wms.R
import com.bridenix.wms.requests.responses.NotificationPermissionRequest
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.Navigator
import com.bridenix.wms.util.makeInVisible
import com.bridenix.wms.util.makeVisible
import com.bridenix.wms.viewmodels.NotificationSettingViewModel

/**
 * A non-empty "notification_setting" value means a choice was already made, so init moves straight
 * on without waiting for a button.
 */
class NotificationPermissionActivity : MyBaseActivity() {
    lateinit var viewModel:NotificationSettingViewModel

    override fun init() {

        CommonMethods.statusTransparent(this)
        viewModel= ViewModelProviders.of(this).get(NotificationSettingViewModel::class.java)

        var notification_setting= CommonMethods.getSavedPreferences(this,"notification_setting","")
        var length= notification_setting!!.length

        // Routing order: "internal_generation" equal to "yes" (case-sensitive), then any non-empty
        // "m_lock_key", then "from_omb" equal to "yes". Only the third case goes to the Salto
        // screen. Every other case goes to the landing screen.
        if(length>0) {
            var lock_key = CommonMethods.getSavedPreferences(this, "m_lock_key", "")
            var lock_generation =
                CommonMethods.getSavedPreferences(this, "internal_generation", "")

            if (lock_generation!!.length > 0 && lock_generation.equals("yes",ignoreCase = false)) {
                Navigator.instance.navigateLandingScreen(this)
            }
            else if (lock_key!!.length > 0) {
                Navigator.instance
                    .navigateLandingScreen(this)
            }

            else if (CommonMethods.getSavedPreferences(this, "from_omb","").equals("yes",ignoreCase = false)) {
                Navigator.instance.navigateToSaltoActivity(this)

            } else {
                Navigator.instance.navigateLandingScreen(this)
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_notification_permission
    }

    override fun initClickListener() {
        findViewById<Button>(R.id.yesNotifyMe).setOnClickListener {
            // The choice is saved before the request, so this screen is skipped next time even if
            // the request fails or times out.
            CommonMethods.savePreferences(
                this,
                "notification_setting",
                "visited"
            )
            findViewById<ProgressBar>(R.id.progress_bar).makeVisible()
            viewModel.callNotificationSetting(this, NotificationPermissionRequest("on"))
        }
        findViewById<Button>(R.id.skipNotificationBtn).setOnClickListener {
            CommonMethods.savePreferences(
                this,
                "notification_setting",
                "visited"
            )

            findViewById<ProgressBar>(R.id.progress_bar).makeVisible()
            viewModel.callNotificationSetting(this, NotificationPermissionRequest("off"))
        }
    }

    override fun subscribeObservers() {
        viewModel.getNotificationSettingResponse().observe(this,
            androidx.lifecycle.Observer {
                it?.let {
                    findViewById<ProgressBar>(R.id.progress_bar).makeInVisible()
                    // This flag stops the timeout observer from acting once a response has been
                    // received.
                    viewModel.setRetrievedNotificationResponse(true) // the request was completed. so set to true

                    if (it.status.equals("success")) {
                        Toast.makeText(this, "" + it.message, Toast.LENGTH_LONG).show()
                        var lock_key = CommonMethods.getSavedPreferences(this, "m_lock_key", "")
                        var lock_generation =
                            CommonMethods.getSavedPreferences(this, "internal_generation", "")
                        // This uses the same routing order as init, so leaving after a successful
                        // request matches leaving on a later launch.
                        if (lock_generation!!.length > 0 && lock_generation.equals("yes",ignoreCase = false)) {
                            Navigator.instance.navigateLandingScreen(this)
                        }
                        else if (lock_key!!.length > 0) {
                            Navigator.instance
                                .navigateLandingScreen(this)
                        }

                        else if (CommonMethods.getSavedPreferences(this, "from_omb","").equals("yes",ignoreCase = false)) {
                            Navigator.instance.navigateToSaltoActivity(this)

                        } else {
                            Navigator.instance.navigateLandingScreen(this)
                        }
                    } else {
                        // On failure the user stays here after the toast and can press either
                        // button again.
                        Toast.makeText(this, "" + it.message, Toast.LENGTH_LONG).show()
                    }
                }
            })
        viewModel.isNotificationSettingRequestTimedOut()?.observe(this, Observer { hasTimedOut ->
            hasTimedOut?.let{
                // A timeout only hides the spinner when no response arrived. It shows no message
                // and does not navigate.
                if(hasTimedOut && !viewModel.didRetrieveNotificationSettingResponse()){
                    findViewById<ProgressBar>(R.id.progress_bar).makeInVisible()
                    Log.d("ViewModelNotification", "onChanged: timed out..")
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.getNotificationSettingResponse() .removeObservers(this)
    }
}
