/*
 * Opens app screens by starting activities from a caller-supplied Context and passing data as
 * string-keyed extras that the target screens read. Most methods cast that Context to Activity so
 * they can call finish, finishAffinity or startActivityForResult, so callers must pass an
 * Activity, and moveToNotificationList needs a HomePageActivity. The companion object holds a
 * lazily created shared instance and mutable booking fields that any screen can read or write.
 * Screens opened for a result use request code 2020, except the booking summary (1012) and the
 * confirmation and ticket screens (1010).
 */
package com.bridenix.wms.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.bridenix.wms.activities.BookingConfirmedDialogActivity
import com.bridenix.wms.activities.FeedsVideoActivity
import com.bridenix.wms.activities.ForgotPasswordActivity
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.activities.InviteNotificationDetailActivity
import com.bridenix.wms.activities.MapActivity
import com.bridenix.wms.activities.MeetingRoomBookingSummaryActivity
import com.bridenix.wms.activities.NotificationDetailActivity
import com.bridenix.wms.activities.NotificationPermissionActivity
import com.bridenix.wms.activities.PartnerInformationActivity
import com.bridenix.wms.activities.PartnerInformationActivity1
import com.bridenix.wms.activities.PrivacyPolicyActivity
import com.bridenix.wms.activities.ResetPasswordActivity
import com.bridenix.wms.activities.ResetPasswordSuccessActivity
import com.bridenix.wms.activities.SaltoConfigureActivity
import com.bridenix.wms.activities.SideNavigationScreen
import com.bridenix.wms.activities.TestingActivity
import com.bridenix.wms.activities.TicketSubmittedDialogActivity
import com.bridenix.wms.activities.UnlockDoorMessageActivity
import com.bridenix.wms.activities.WalkthroughActivity
import com.bridenix.wms.fragment.NotificationListFragment
import com.bridenix.wms.models.MembershipPartnersModels.Favourite
import com.bridenix.wms.models.MembershipPartnersModels.MembershipPartnersData
import com.bridenix.wms.models.walkthroughmodels.Screen
import com.bridenix.wms.models.walkthroughmodels.WalkthroughModels
import com.google.gson.Gson

class Navigator {
    companion object {

        
        /**
         * Creates a Navigator on the first read and returns the cached one after that; because
         * instances is a public var, setting it to null makes the next read create a new one.
         */
        val instance: Navigator
            get() {
                if (instances == null)
                    instances = Navigator()
                return instances as Navigator
            }

        var instances: Navigator? = null

        
        /**
         * These booking values start as empty strings and live in the companion for the whole
         * process, so a value set for one booking is still there for the next until some screen
         * overwrites it.
         */
        var rangeStartDate = ""
        var rangeEndDate = ""
        var selectedDateValue = ""
        var startTimeValue = ""
        var endTimeValue = ""
        var roomId = ""
        var openDialogManageBookingOnce = true
    }


    /**
     * When fromLanding is true, saved session keys are cleared first; this happens even if the
     * walkthrough cache turns out to be empty and only the toast is shown.
     */
    fun moveToWalkthroughScreen(context: Context, fromLanding: Boolean, code: String) {
        if (fromLanding) {
            CommonMethods.clearSavedPreferences(context, "device_token")
            CommonMethods.clearSavedPreferences(context, "salto_access_token")
            CommonMethods.clearSavedPreferences(context, "event_notification")
            CommonMethods.clearSavedPreferences(context, "meeting_notification")
            CommonMethods.clearSavedPreferences(context, "primary_calendar")
            CommonMethods.clearSavedPreferences(context, "m_lock_key")
            CommonMethods.clearSavedPreferences(context, "freshdesk_token")
            CommonMethods.clearSavedPreferences(context, "callus")
            CommonMethods.clearSavedPreferences(context, "internal_generation")
            CommonMethods.clearSavedPreferences(context, "authorize_code")
        }
        // The !! throws NullPointerException if the stored lookup yields null rather than the
        // empty default.
        val walkthroughString = CommonMethods.getSavedPreferences(context, "walkthrough", "")!!
        if (walkthroughString.length > 0) {
            val walkthroughModel = Gson().fromJson(walkthroughString, WalkthroughModels::class.java)
            // Gson parses the cached JSON; the screens list is cast to ArrayList for the
            // parcelable extra, and finishAffinity then closes this activity and those below it in
            // the task, so back cannot return to them.
            context.startActivity(
                    Intent(context, WalkthroughActivity::class.java)

                            .putParcelableArrayListExtra("dataList", walkthroughModel.data.screens as ArrayList<Screen>)
                            .putExtra("help_email", walkthroughModel.data.help_email)
                            .putExtra("code",code)
            )
            (context as Activity).finishAffinity()
        } else {
            CommonMethods.showToastIn(context, "Something Went Wrong")
        }
    }

    fun navigateForgotPassword(context: Context, from: String) {
        context.startActivity(
                Intent(context, ForgotPasswordActivity::class.java)
                        .putExtra("from", from)
        )
    }



    /**
     * The from argument is sent as the video URL, not as a source tag.
     */
    fun navigateVideoActivity(context: Context, from: String) {
        context.startActivity(
                Intent(context, FeedsVideoActivity::class.java)
                        .putExtra("video_url", from)
        )
    }
    fun navigateVideoActivityTesting(context: Context, videoId: String?) {
        context.startActivity(
                Intent(context, TestingActivity::class.java)
                        .putExtra("videoId", videoId)
        )
    }

    /**
     * The cast means a non-Activity Context fails with ClassCastException here instead of reaching
     * startActivity.
     */
    fun navigateNotificationDetail(context: Context, id: String) {
        (context as Activity).startActivity(Intent(context, NotificationDetailActivity::class.java)
                .putExtra("notification_id", id))
    }

    /**
     * The key notification_id1 differs from the plain detail screen's key, so each screen reads
     * its own extra.
     */
    fun navigateInviteNotificationDetail(context: Context, id: String) {
        (context as Activity).startActivity(Intent(context,InviteNotificationDetailActivity::class.java)
                .putExtra("notification_id1", id))
    }

    fun navigateResetPasswordSuccess(context: Context) {
        context.startActivity(Intent(context, ResetPasswordSuccessActivity::class.java))

    }

    /**
     * Several screens share request code 2020, so onActivityResult cannot tell them apart by code
     * alone.
     */
    fun navigatePartnerInformationActivity(context: Context, data: MembershipPartnersData) {
        (context as Activity).startActivityForResult(
                Intent(context, PartnerInformationActivity::class.java)
                        .putExtra("partner_data", data), 2020
        )
    }
    fun navigatePartnerInformationActivity1(context: Context, data: Favourite) {
        (context as Activity).startActivityForResult(
                Intent(context, PartnerInformationActivity1::class.java)
                        .putExtra("partner_data", data), 2020
        )
    }
    fun navigateUnlockDoorMessageActivity(context: Context) {
        (context as Activity).startActivityForResult(
                Intent(context, UnlockDoorMessageActivity::class.java)
                , 2020
        )
    }
    /**
     * Inside this method the roomId parameter hides the companion's roomId, and it is sent under
     * the key "id".
     */
    fun navigatePrivacyPolicy(context: Context, type: String, roomId: String) {
        (context as Activity).startActivityForResult(
                Intent(context, PrivacyPolicyActivity::class.java).putExtra("type", type)
                        .putExtra("id", roomId), 2020
        )
    }

    fun navigateUpdatePassword(context: Context) {
        (context as Activity).startActivityForResult(
                Intent(context, ResetPasswordActivity::class.java), 2020
        )
    }

    /**
     * The current activity is finished after the start, so back from the home screen does not
     * return to it.
     */
    fun navigateLandingScreen(context: Context) {
        context.startActivity(Intent(context, HomePageActivity::class.java))
        (context as Activity).finish()
    }


    fun navigateToSaltoActivity(context: Context) {
        context.startActivity(Intent(context, SaltoConfigureActivity::class.java))
        (context as Activity).finish()
    }

    fun navigateNotificationSetting(context: Context) {
        context.startActivity(Intent(context, NotificationPermissionActivity::class.java))
        (context as Activity).finish()
    }
    
    /**
     * Coordinates are passed as strings under "lat" and "long", and the caller is finished.
     */
    fun navigateMapActivity(context: Context,lat: String,  long: String) {
        context.startActivity(Intent(context, MapActivity::class.java).putExtra("lat",lat).putExtra("long",long))
        (context as Activity).finish()
    }
    fun navigateSideNavigation(context: Context) {
        (context as Activity).startActivityForResult(
                Intent(context, SideNavigationScreen::class.java), 2020
        )
    }
    /**
     * 1012 is used only for the booking summary; 1010 is shared by the confirmation and ticket
     * screens.
     */
    fun moveToBookingSummaryScreen(context: Context) {
        (context as Activity).startActivityForResult(
            Intent(context, MeetingRoomBookingSummaryActivity::class.java), 1012
        )
    }
    /**
     * Credits travel as a String under creditUsed, and code 1010 is shared with the ticket screen.
     */
    fun moveToBookingConfirmedScreen(context: Context, credits: String) {
        val intent = Intent(context, BookingConfirmedDialogActivity::class.java)
        intent.putExtra("creditUsed", credits)
        (context as Activity).startActivityForResult(intent, 1010)
    }
    fun moveToTicketSubmittedScreen(context: Context) {
        (context as Activity).startActivityForResult(
            Intent(context, TicketSubmittedDialogActivity::class.java), 1010
        )
    }
    /**
     * Any Context other than HomePageActivity fails the cast with ClassCastException.
     */
    fun moveToNotificationList(context: Context)
    {
        // The list is a fragment of the home screen, shown there as its bell does.
        (context as HomePageActivity).popAllFragmentTillLast(NotificationListFragment(), "notificationList", true)
    }


}
