/*
 * Runs the settings screen: two notification switches, rows that open the privacy and terms pages
 * or the password update, a logout button, and clickable website and portal links. Each switch's
 * state lives in a boolean field and is mirrored in shared preferences as "on" or "off". startLoad
 * restores the icons from those preferences, and each tap flips the flag, saves it, reads it back
 * and sends it to the server. Requests go through ConnectToRetrofit with this fragment as the
 * listener and an action tag. callBackFunction receives each reply, hides the progress bar and
 * branches on that tag; a successful logout also resets shared static values before leaving for
 * the walkthrough screen.
 */
package com.bridenix.wms.fragment

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources

import com.bridenix.wms.R
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.models.CommonSuccessResponseModel
import com.bridenix.wms.requests.EventMeetingNotificationRequest
import com.bridenix.wms.requests.MeetingNotificationRequest
import com.bridenix.wms.requests.RestApiService
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.ConnectToRetrofit
import com.bridenix.wms.util.Navigator
import com.google.gson.Gson

import retrofit2.Call

class SettingFragment : MyBaseFragment(), CallBackListener {
    /**
     * These flags track what the switch icons show. startLoad replaces the default false with the
     * saved preference, and the click handlers read them to decide which way to flip, so they must
     * stay in step with the saved value.
     */
    var openEventSwitch = false
    var openMeetingSwitch = false

    /**
     * Set only in logoutPopup, and each call replaces it with a new Dialog; reading it before the
     * first call throws UninitializedPropertyAccessException.
     */
    lateinit var dialog: Dialog


    /**
     * Because this is a member function, it needs an existing instance, yet it returns a separate
     * fragment with default state.
     */
    fun newInstance(): SettingFragment {
        return SettingFragment()
    }

    override fun layout(): Int {
        return R.layout.fragment_setting
    }

    /**
     * startLoad and both span setters call requireView, so this must run only after the fragment's
     * view exists.
     */
    override fun init() {
        requireView().findViewById<TextView>(R.id.versionName).text = "1.1"
        startLoad()
        setWebsiteSpan()
        setPortalSpan()
    }

    /**
     * Every handler here is set on a view from the current layout. The privacy and terms handlers
     * cast the host to HomePageActivity, which throws ClassCastException under any other activity.
     */
    override fun initClickListener() {
        requireView().findViewById<RelativeLayout>(R.id.privacyPolicyRl)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    (activity as HomePageActivity).changeFragment(PrivacyPolicyTermsConditionFragment("privacy"), "privacy")
                }
            })
        requireView().findViewById<RelativeLayout>(R.id.tncRl)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    (activity as HomePageActivity).changeFragment(PrivacyPolicyTermsConditionFragment("tnc"), "tnc")
                }
            })
        requireView().findViewById<RelativeLayout>(R.id.resetPasswordRl)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    Navigator.instance.navigateUpdatePassword(requireActivity())
                }
            })
        requireView().findViewById<Button>(R.id.continueBtnForgotPassword)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    logoutPopup()
                }
            })
        requireView().findViewById<ImageView>(R.id.eventSwitchImg)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Worked case: with the flag true, the icon becomes close_switch, the flag
                    // becomes false and "off" is saved. That value is read back and sent as
                    // hitNotificationSetting("off", ""), where the empty second argument selects
                    // the event request.
                    if (openEventSwitch) {
                        requireView().findViewById<ImageView>(R.id.eventSwitchImg).setImageDrawable(
                            AppCompatResources.getDrawable(requireActivity(), R.drawable.close_switch)
                        )
                        openEventSwitch = false
                        CommonMethods.savePreferences(
                            requireActivity(),
                            "event_notification",
                            "off"
                        )
                    } else {
                        requireView().findViewById<ImageView>(R.id.eventSwitchImg).setImageDrawable(
                            AppCompatResources.getDrawable(requireActivity(), R.drawable.open_switch)
                        )
                        openEventSwitch = true
                        CommonMethods.savePreferences(
                            requireActivity(),
                            "event_notification",
                            "on"
                        )
                    }
                    // The value is read back from preferences rather than taken from the flag, so
                    // the request carries exactly what was stored; the !! expects a non-null
                    // result.
                    val eventNotification: String? = CommonMethods.getSavedPreferences(
                        requireActivity(),
                        "event_notification",
                        ""
                    )
                    hitNotificationSetting(eventNotification!!, "")
                }
            })
        requireView().findViewById<ImageView>(R.id.meetingSwitchImg)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Same flip as the event switch, under the "meeting_notification" key. Passing
                    // an empty first argument is what steers hitNotificationSetting to the meeting
                    // request.
                    if (openMeetingSwitch) {
                        requireView().findViewById<ImageView>(R.id.meetingSwitchImg).setImageDrawable(
                            AppCompatResources.getDrawable(requireActivity(), R.drawable.close_switch)
                        )
                        openMeetingSwitch = false
                        CommonMethods.savePreferences(
                            requireActivity(),
                            "meeting_notification",
                            "off"
                        )
                    } else {
                        openMeetingSwitch = true
                        requireView().findViewById<ImageView>(R.id.meetingSwitchImg).setImageDrawable(
                            AppCompatResources.getDrawable(requireActivity(), R.drawable.open_switch)
                        )
                        CommonMethods.savePreferences(
                            requireActivity(),
                            "meeting_notification",
                            "on"
                        )
                    }

                    val meetingNotification: String? = CommonMethods.getSavedPreferences(
                        requireActivity(),
                        "meeting_notification",
                        ""
                    )
                    hitNotificationSetting("", meetingNotification!!)
                }
            })
    }

    /**
     * Sends at most one request, chosen by which argument is non-empty, and the event argument
     * wins if both are set. If both are empty, nothing is sent, and the progress bar shown on
     * entry is not hidden here; only callBackFunction hides it.
     */
    fun hitNotificationSetting(eventYesNo: String, meetingYesNo: String) {
        showProgressBar(true)
        val apiService = APIConfig().getApiClientPost()
        // The stored device token is sent as a Bearer authorization header.
        val apiToken: String = CommonMethods.getSavedPreferences(
            requireActivity(),
            "device_token",
            ""
        )!!
        if (eventYesNo.isNotEmpty()) {
            val notificationEvent =
                EventMeetingNotificationRequest(
                    eventYesNo
                )
            val notificationCall: Call<String> = apiService.notificationEventMeetingSettings(
                "Bearer $apiToken",
                notificationEvent
            )
            // The "notification" tag is the value callBackFunction matches to handle this reply.
            ConnectToRetrofit(
                this,
                requireActivity(),
                notificationCall,
                "notification",
                false
            )
        } else if (meetingYesNo.isNotEmpty()) {
            val notificationMeeting =
                MeetingNotificationRequest(
                    meetingYesNo
                )
            val notificationCall: Call<String> =
                apiService.notificationMeetingSettings(
                    "Bearer $apiToken",
                    notificationMeeting
                )
            ConnectToRetrofit(
                this,
                requireActivity(),
                notificationCall,
                "notification",
                false
            )
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as HomePageActivity).changeBackArrowICON()
    }

    /**
     * Only a saved value of exactly "on" shows the open icon and sets the flag. An empty value
     * (nothing saved yet), "off" or any other string gives the closed icon and false.
     */
    override fun startLoad() {
        val eventNotification: String? = CommonMethods.getSavedPreferences(
            requireActivity(), "event_notification",
            ""
        )

        val meetingNotification: String? = CommonMethods.getSavedPreferences(
            requireActivity(), "meeting_notification",
            ""
        )

        if (eventNotification!!.isNotEmpty() && eventNotification == "on") {
            requireView().findViewById<ImageView>(R.id.eventSwitchImg).setImageDrawable(
                AppCompatResources.getDrawable(requireActivity(), R.drawable.open_switch)
            )
            openEventSwitch = true
        } else {
            requireView().findViewById<ImageView>(R.id.eventSwitchImg).setImageDrawable(
                AppCompatResources.getDrawable(requireActivity(), R.drawable.close_switch)
            )
            openEventSwitch = false
        }
        if (meetingNotification!!.isNotEmpty() && meetingNotification == "on") {
            requireView().findViewById<ImageView>(R.id.meetingSwitchImg).setImageDrawable(
                AppCompatResources.getDrawable(requireActivity(), R.drawable.open_switch)
            )
            openMeetingSwitch = true
        } else {
            openMeetingSwitch = false
            requireView().findViewById<ImageView>(R.id.meetingSwitchImg).setImageDrawable(
                AppCompatResources.getDrawable(requireActivity(), R.drawable.close_switch)
            )
        }
    }

    /**
     * The progress bar is hidden before the action is examined, so it is cleared for every reply,
     * including unknown actions. Both branches parse the reply into CommonSuccessResponseModel,
     * and a toast appears only when status equals "success".
     */
    override fun callBackFunction(result: String, action: String) {
        showProgressBar(false)
        CommonMethods.showLog("HelloBrother $result")
        if (action.equals("logout")) {
            val response =
                Gson().fromJson(result, CommonSuccessResponseModel::class.java)
            if (response.status.equals("success")) {
                CommonMethods.showToastIn(requireActivity(), response.message)
                // These static values outlive this fragment. The counter goes to 0, the date and
                // time strings to empty, the address to null and the once flag back to true, all
                // before the walkthrough screen opens.
                NotificationListFragment.notificationCounter = 0
                Navigator.selectedDateValue=""
                Navigator.startTimeValue=""
                Navigator.endTimeValue=""
                MeetingRoomsFragment.passAddressValue=null
                Navigator.openDialogManageBookingOnce=true
                Navigator.instance.moveToWalkthroughScreen(
                    requireActivity(),
                    true,
                    String()
                )
            }
        } else if (action.equals("notification")) {
            val response =
                Gson().fromJson(result, CommonSuccessResponseModel::class.java)
            if (response.status.equals("success")) {
                CommonMethods.showToastIn(requireActivity(), response.message)
            }
        }
    }

    /**
     * setCancelable(false) means neither the back button nor a touch outside closes the popup;
     * only OK or Cancel dismiss it. OK closes it before the logout request starts with the
     * "logout" tag.
     */
    fun logoutPopup() {
        dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.logout_popup)
        dialog.setCancelable(false)
        val okLayout = dialog.findViewById<View>(R.id.ll_ok) as LinearLayout
        val cancelText = dialog.findViewById<View>(R.id.tv_cancel) as TextView
        okLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
                val apiClientPost: RestApiService = APIConfig().getApiClientPost()
                showProgressBar(true)
                val apiToken: String = CommonMethods.getSavedPreferences(
                    requireActivity(),
                    "device_token",
                    ""
                )!!
                val logoutCall: Call<String> = apiClientPost.logout("Bearer $apiToken")
                ConnectToRetrofit(
                    this@SettingFragment,
                    requireActivity(),
                    logoutCall,
                    "logout",
                    false
                )
            }
        })
        cancelText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })
        // A transparent window background leaves only the popup layout's own drawing visible.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    fun showProgressBar(visibility: Boolean) {
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so nearby views do not
        // shift when it toggles.
        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility =
            if (visibility) View.VISIBLE else View.INVISIBLE
    }

    private fun setWebsiteSpan() {
        // The link target is read once here and captured by the span, so a later change to the
        // "website" preference is not seen until this runs again.
        val websiteLink: String =
            CommonMethods.getSavedPreferences(requireActivity(), "website", "")!!
        print("websiteLink========$websiteLink")
        // The label comes from the layout, trimmed, and is then replaced on screen by the spanned
        // copy; the span offsets below count from the start of this trimmed text.
        val text: CharSequence = requireView().findViewById<TextView>(R.id.website).text.toString().trim()
        val ssBuilder = SpannableString(text)

        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                var websiteLink2 = websiteLink
                // Links saved without a scheme are opened as http
                if (!(websiteLink2.startsWith("http://")
                            || websiteLink2.startsWith(
                        "https://"
                    ))
                ) {
                    websiteLink2 = "http://$websiteLink2"
                }
                val browserIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                        websiteLink2
                    )
                )
                startActivity(browserIntent)
            }

            // The super call applies the default link color, and the underline is then forced on.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
            }
        }
        // Characters 10 through 28 become the link (end index 29 is exclusive). The trimmed label
        // must be at least 29 characters long or setSpan throws.
        ssBuilder.setSpan(
            clickableSpan, 10, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Without LinkMovementMethod, taps on the TextView never reach the ClickableSpan.
        requireView().findViewById<TextView>(R.id.website).movementMethod =
            LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.website).setText(ssBuilder)
        // This color appears behind the link while it is pressed.
        requireView().findViewById<TextView>(R.id.website).highlightColor = Color.RED
    }

    /**
     * Works like setWebsiteSpan but reads the "portal" preference and links a wider range of the
     * portal label.
     */
    private fun setPortalSpan() {
        val portalURL: String =
            CommonMethods.getSavedPreferences(requireActivity(), "portal", "")!!
        val text: CharSequence = requireView().findViewById<TextView>(R.id.portal).text.toString().trim()
        val ssBuilder = SpannableString(text)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Copied into a local variable because portalURL is a val captured from the
                // enclosing function, so the prefixed form can't be written back to it.
                var url = portalURL
                // Links saved without a scheme are opened as http
                if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                    url = "http://$url"
                }
                val browserIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                        url
                    )
                )
                startActivity(browserIntent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
            }
        }
        // Characters 10 through 36 become the link. The trimmed label must be at least 37
        // characters long or setSpan throws.
        ssBuilder.setSpan(
            clickableSpan, 10, 37, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        requireView().findViewById<TextView>(R.id.portal).movementMethod =
            LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.portal).setText(ssBuilder)
        requireView().findViewById<TextView>(R.id.portal).highlightColor = Color.RED
    }
}
