/*
 * Runs an onboarding walkthrough: a pager of pages that scrolls itself, with a login form in an
 * expandable bottom sheet. init reads the pages and a help address from the intent and restores
 * saved user data. If an access token is already saved, it goes straight to notification settings.
 * Otherwise it requests a Firebase token, builds the pager and asks for location permission. The
 * form is checked, then sent as a LoginRequest through the view model, and the response and
 * timeout LiveData handled in subscribeObservers put the form back and decide where to go next.
 */
package com.bridenix.wms.activities

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.bridenix.wms.MyBaseActivity
import com.bridenix.wms.R
import com.bridenix.wms.adapters.WalkthroughPagerAdapter
import com.bridenix.wms.models.LoginResponse.LoginResponseModels
import com.bridenix.wms.models.walkthroughmodels.Screen
import com.bridenix.wms.requests.responses.LoginRequest
import com.bridenix.wms.util.AndroidBug5497Workaround
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.Constants
import com.bridenix.wms.util.Navigator
import com.bridenix.wms.util.showToast
import com.bridenix.wms.viewmodels.WalkthroughLoginViewModel
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_walkthrough.*

class WalkthroughActivity : MyBaseActivity(), CallBackListener {

    // Pages read from the "dataList" extra; their count is also the point where auto-scroll wraps
    // back to the first page.
    var list: ArrayList<Screen>? = null
    // Stays null when no walkthrough list came with the intent.
    var walkthroughPagerAdapter: WalkthroughPagerAdapter? = null
    // Wait in milliseconds before the first automatic page change.
    val DELAY_MS = 500L
    // Gap between automatic page changes; with the 500 ms delay the pager moves at 0.5 s, 3.5 s,
    // 6.5 s and so on.
    val PERIOD_MS = 3000L
    // Filled from the "help_email" extra; while it stays empty the help button uses a fixed
    // address instead.
    var helpEmail = ""
    // Index of the next page for auto-scroll; the Update runnable and the adapter's position
    // callback both write it.
    var currentPage = 0
    var code = ""
    // Last validation toast, kept so the adapter's dismiss callback can cancel it.
    var toastToHandle: Toast? = null
    // Timer tasks run on a background thread, so they only post Update through handler, and the
    // page change itself happens on the main thread.
    var timer: Timer? = null
    var handler: Handler? = null
    var Update: Runnable? = null
    // Read by onBackPressed together with the sheet state.
    var appExit = true
    // Pager page that was showing when the login sheet was opened.
    var currentVisibleScreen = 0
    lateinit var viewModel: WalkthroughLoginViewModel


    // Layout that the base activity inflates.
    override fun getLayout() = R.layout.activity_walkthrough

    override fun init() {

        // Clears the status bar colour before the window goes fullscreen; later the pager callback
        // tints it for each page.
        CommonMethods.statusBarColor(this, android.R.color.transparent)
        viewModel = ViewModelProviders.of(this).get(WalkthroughLoginViewModel::class.java)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        AndroidBug5497Workaround.assistActivity(this)

        if (intent != null) {
            // Both extras are forced non-null. If "dataList" is present but "help_email" is
            // missing, list is still set, the exception is only logged, and helpEmail stays empty.
            try {
                list = this.intent.getParcelableArrayListExtra("dataList")!!
                helpEmail = this.intent.getStringExtra("help_email")!!
            } catch (e: Exception) {
                Log.d("Exception:====", e.message.toString())
            }
        }

        // The "device_token" preference holds the access token saved after a successful login, so
        // a non-empty value skips the walkthrough.
        val mToken = CommonMethods.getSavedPreferences(this, "device_token", "")!!
        val userData: String = CommonMethods.getSavedPreferences(this, "user_data", "")!!

        // Restores Constants.USERDATA from the JSON saved at login, so later screens have it even
        // when login is skipped.
        if (userData.isNotEmpty()) {
            Constants.USERDATA = Gson().fromJson(userData, LoginResponseModels::class.java).data
        }
        if (mToken.isNotEmpty()) {
            Navigator.instance.navigateNotificationSetting(this)
        } else {
            // The asynchronous token request starts before the pager is built; callApi will not
            // send a login until "fcm_token" has been stored.
            receiveTokenFromFirebase()
            setPagerAdapter()
            getPermissionLocation()
        }
    }


    // Asks for coarse and fine location through Dexter; both listener callbacks are empty, so the
    // outcome is not read here.
    private fun getPermissionLocation() {
        Dexter.withContext(this)
            .withPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {

                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>?,
                    token: PermissionToken?
                ) {
                }
            }).check()

    }


    // Turns on FCM auto-init and stores the instance ID token as "fcm_token". A failed task stores
    // nothing, and callApi then shows a restart message instead of logging in.
    private fun receiveTokenFromFirebase() {

        val firebaseMessaging = FirebaseMessaging.getInstance()
        firebaseMessaging.isAutoInitEnabled = true

        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener(object : OnCompleteListener<InstanceIdResult?> {
                override fun onComplete(task: Task<InstanceIdResult?>) {
                    if (!task.isSuccessful) {
                        return
                    }
                    val newToken = task.result?.token.toString()
                    CommonMethods.savePreferences(this@WalkthroughActivity, "fcm_token", newToken)
                }
            })
    }

    override fun subscribeObservers() {

        viewModel.getLoginResponse().observe(this, Observer { response ->

            if (response != null) {
                // Writes "from_omb" as "yes" or "no" depending on one site name in the user's
                // sites. This happens before the status check, so it is written for failed logins
                // too.
                if (response.data.sites.contains("OMB, Singapore")) {
                    CommonMethods.savePreferences(
                        this,
                        "from_omb",
                        "yes"
                    )
                } else {
                    CommonMethods.savePreferences(
                        this,
                        "from_omb",
                        "no"
                    )
                }

                // Brings back the submit button and hides the progress bar that callApi showed.
                val button_bottom_sheet = findViewById(R.id.loginBtnBottomSheet) as Button
                button_bottom_sheet.visibility = Button.VISIBLE
                showProgressBar(false)

                //Need this flag to show the timed out error.
                viewModel.setRetrievedLoginResponse(true)

                // Any status other than "fail" is treated as success.
                if (response.status != "fail") {
                    CommonMethods.savePreferences(this, "device_token", response.access_token)
                    CommonMethods.savePreferences(
                        this,
                        "user_data",
                        Gson().toJson(response)
                    )
                    Constants.USERDATA = response.data

                    // The mobile key is saved only when it is non-null and non-empty; otherwise
                    // any earlier "m_lock_key" is left as it was.
                    if (response.data.mobile_key != null && response.data.mobile_key.length > 0) {
                        CommonMethods.savePreferences(
                            this,
                            "m_lock_key",
                            response.data.mobile_key
                        )

                    }
                    // The LiveData is shared by every WalkthroughActivity: the used response is
                    // dropped here, so the walkthrough shown after a logout does not sign in again
                    // with it.
                    viewModel.getLoginResponse().value = null
                    Navigator.instance.navigateNotificationSetting(this)
                } else {
                    // On failure the sheet stays open with the message shown, so the user can
                    // retry.
                    Toast.makeText(this, "" + response.message, Toast.LENGTH_LONG).show()
                }
            }
        })

        // Resets the form on timeout only if the response observer has not already set the
        // retrieved flag, so a timeout that arrives after a response leaves the UI alone.
        viewModel.isLoginRequestTimedOut()?.observe(this, Observer { isTimedOut ->
            if (isTimedOut != null && isTimedOut) {
                if (!viewModel.didRetrieveLoginResponse()) {
                    val button_bottom_sheet = findViewById(R.id.loginBtnBottomSheet) as Button
                    button_bottom_sheet.visibility = Button.VISIBLE
                    showProgressBar(false)

                    Log.d("ViewModelWalkthrough", "onChanged: timed out..")
                }
            }
        })
    }

    // INVISIBLE rather than GONE keeps the bar's space in the layout, so nearby views do not
    // shift.
    public fun showProgressBar(visibility: Boolean) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility =
            if (visibility) View.VISIBLE else View.INVISIBLE
    }


    override fun initClickListener() {

        // Opens the login sheet: hides the bottom buttons, expands the sheet, records the page and
        // tells the adapter the sheet is expanded.
        loginBtn.setOnClickListener {
            buttons_bottom_layout.setVisibility(View.GONE)
            expandableBottomSheet.setExpanded(true)
            currentVisibleScreen = walkthroughPage.currentItem
            walkthroughPagerAdapter?.expandedCollapsed(true)
        }

        textForgotPassword.setOnClickListener {
            Navigator.instance.navigateForgotPassword(this, "login")
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
        }

        // Undoes each step of opening the sheet and also hides the keyboard.
        backLl.setOnClickListener {
            buttons_bottom_layout.setVisibility(View.VISIBLE)
            expandableBottomSheet.setExpanded(false)
            walkthroughPagerAdapter?.expandedCollapsed(false)
            CommonMethods.hideKeyboard(this)
        }

        loginBtnBottomSheet.setOnClickListener {
            validateLogin()
        }

        needHelpBtn.setOnClickListener {

            // Both branches build the same mail chooser with an empty subject; only the recipient
            // differs.
            if (helpEmail.length > 0) {
                val emailIntent = Intent(Intent.ACTION_SENDTO)
                emailIntent.data = Uri.fromParts("mailto", helpEmail, null)
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "")
                startActivity(Intent.createChooser(emailIntent, null))
            } else {
                val emailIntent = Intent(Intent.ACTION_SENDTO)
                emailIntent.data = Uri.fromParts("mailto", "help@example.com", null)
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "")
                startActivity(Intent.createChooser(emailIntent, null))
            }
        }
    }

    // Exits only while the sheet is collapsed. Otherwise it collapses the sheet exactly as the
    // back link does.
    override fun onBackPressed() {
        if (appExit && !expandableBottomSheet.isExpanded) {
            super.onBackPressed()
            return
        }
        appExit = true
        buttons_bottom_layout.setVisibility(View.VISIBLE)
        expandableBottomSheet.setExpanded(false)
        walkthroughPagerAdapter?.expandedCollapsed(false)
        CommonMethods.hideKeyboard(this)
    }

    // Checks in order: email present, email format, password present. It shows one toast for the
    // first check that fails. Both fields are trimmed, so a password of only spaces counts as
    // empty.
    private fun validateLogin() {
        val email: String = mEmail.text.toString().trim()
        val password: String = mPassword.text.toString().trim()
        if (email.isNotEmpty()) {
            if (CommonMethods.isValidEmail(email)) {
                if (password.isNotEmpty()) {
                    callApi(email, password)
                } else {
                    toastToHandle = Toast.makeText(this, "Please Enter Password", Toast.LENGTH_SHORT)
                    toastToHandle?.show()
                }
            } else {
                toastToHandle = Toast.makeText(this, "Please Enter Valid Email", Toast.LENGTH_SHORT)
                toastToHandle?.show()
            }
        } else {
            toastToHandle = Toast.makeText(this, "Please Enter Email Id", Toast.LENGTH_SHORT)
            toastToHandle?.show()
        }
    }


    private fun callApi(email: String, password: String) {

        // The button is hidden and progress shown before the request; the response or timeout
        // observer restores them.
        CommonMethods.hideKeyboard(this)
        val button_bottom_sheet = findViewById(R.id.loginBtnBottomSheet) as Button
        button_bottom_sheet.visibility = Button.GONE

        showProgressBar(true)

        val deviceToken =
            CommonMethods.getSavedPreferences(
                this, "fcm_token",
                ""
            )
        if (deviceToken!!.isNotEmpty()) {
            // Sends the device's default time zone ID, such as "Europe/Berlin", and the platform
            // build label Build.ID as the device id.
            val cal = Calendar.getInstance()
            val tz = cal.timeZone
            val timezone = tz.id.toString()
            val deviceId = Build.ID
            viewModel.callLoginUseCase(
                LoginRequest(
                    email,
                    password,
                    "android",
                    deviceToken,
                    timezone,
                    deviceId
                )
            )
        } else {
            // Without a saved FCM token no request is sent.
            showToast(this, "Please restart app").show()
        }
    }

    private fun setPagerAdapter() {

        // The adapter is built only for a non-empty list; the indicator is still attached to the
        // pager when there are no pages.
        list?.apply {
            if (this.size > 0) {
                walkthroughPagerAdapter = WalkthroughPagerAdapter(
                    supportFragmentManager, this,
                    object : WalkthroughPagerAdapter.PassColour {
                        // Each page reports its colour so the status bar matches it.
                        override fun passColor(color: Int) {
                            CommonMethods.statusBarColor(this@WalkthroughActivity, color)
                        }
                    },
                    object : WalkthroughPagerAdapter.PassPosition {
                        override fun passPosition(position: Int) {
                            currentPage = position
                        }

                    },
                    object : WalkthroughPagerAdapter.HoldReleasedState {
                        // true means the user is holding a page: the timer and any pending Update
                        // are cancelled. false creates a new Timer, because a cancelled Timer
                        // cannot schedule tasks again.
                        override fun passState(state: Boolean) {

                            if (state) {
                                timer?.cancel();
                                handler?.removeCallbacks(Update!!)
                            } else {
                                timer = Timer()
                                timer!!.schedule(object : TimerTask() {
                                    override fun run() {
                                        handler?.post(Update!!)
                                    }
                                }, DELAY_MS, PERIOD_MS)
                            }
                        }
                    },
                    findViewById<ViewPager>(R.id.walkthroughPage),
                    object : WalkthroughPagerAdapter.DismissToastListener {

                        override fun dismissToastListener() {
                            toastToHandle?.cancel()
                        }
                    }
                )
                walkthroughPage.adapter = walkthroughPagerAdapter
                // Starts the adapter in the collapsed state to match the closed sheet.
                walkthroughPagerAdapter!!.expandedCollapsed(false)
                handleAutoScroll()

                // Returning false hides the keyboard but still lets the pager handle the swipe.
                walkthroughPage.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                        CommonMethods.hideKeyboard(this@WalkthroughActivity)
                        return false
                    }
                })
            }
        }


        circle_indicator.setViewPager(walkthroughPage)
        val density = getResources().getDisplayMetrics().density
        // Radius of 3 dp turned into pixels, e.g. 9 px at density 3.0.
        circle_indicator.setRadius(3 * density)
    }

    private fun handleAutoScroll() {

        handler = Handler()
        Update = Runnable {
            // With 4 pages currentPage runs 0, 1, 2, 3. When it reaches 4 it is reset to 0, so the
            // pager loops. The post-increment shows the current value and then moves it on.
            if (currentPage == list!!.size) {
                currentPage = 0
            }
            walkthroughPage.setCurrentItem(currentPage++, true)
        }
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                handler?.post(Update!!)
            }
        }, DELAY_MS, PERIOD_MS)
    }

    override fun onDestroy() {
        super.onDestroy()
        // postValue clears the shared login response, so a later instance of this screen does not
        // receive the old result.
        viewModel.getLoginResponse().postValue(null)
        // Stops the timer and drops any Update already posted, so no page change runs after the
        // activity is gone.
        timer?.cancel()
        handler?.removeCallbacks(Update!!)
    }

    // The CallBackListener hook only prints the result it gets.
    override fun callBackFunction(result: String, action: String) {
        println("Hello Bro $result")
    }
}
