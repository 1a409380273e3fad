/*
 * Shows one invitation notification fetched from the server and lets the user accept or reject it.
 * init reads the id from the "notification_id1" extra, shows the progress bar and requests the
 * details with the saved "device_token" as a bearer token. ConnectToRetrofit reports each reply
 * through callBackFunction, tagged with an action string that picks the branch. The
 * "invitenotificationdetail" reply is parsed with Gson into NotificationDetail and bound to the
 * views, the unread badge and the highlighted button. An accept or reject press restyles the
 * buttons, sends an "inviteaction" request and closes the screen; that reply's "message" is shown
 * as a toast.
 */
package com.bridenix.wms.activities

import android.app.Activity
import android.content.Intent
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.bridenix.wms.MyBaseActivity
import com.bridenix.wms.R
import com.bridenix.wms.fragment.NotificationListFragment
import com.bridenix.wms.models.NotificationDetails.NotificationDetail
import com.bridenix.wms.requests.responses.AcceptRejectRequest
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.ConnectToRetrofit
import com.bridenix.wms.util.showToast
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

class InviteNotificationDetailActivity : MyBaseActivity(), CallBackListener {

    /**
     * Notification id from the launching intent; both requests send it, and callService reads it
     * again before use.
     */
    var id: String? = null

    override fun init() {
        CommonMethods.statusTransparent(this)
        if (intent != null) {
            id = intent.getStringExtra("notification_id1")
            showProgressBar(true)
            // The !! calls throw if the extra or the saved token read comes back null.
            val service = APIConfig().apiClientPost.getNotificationDetail("Bearer ${CommonMethods.getSavedPreferences(this, "device_token", "")!!}", id!!)
            // The last string is the action tag that callBackFunction compares to tell this reply
            // from the invite-action reply.
            ConnectToRetrofit(this, this@InviteNotificationDetailActivity, service, "invitenotificationdetail", false)
        }

    }

    /**
     * INVISIBLE keeps the bar's layout space, so hiding it does not shift the other views.
     */
    fun showProgressBar(show: Boolean) {
        val progressBar = findViewById<ProgressBar>(R.id.progress_bar)
        if (show) {
            progressBar.visibility = View.VISIBLE
        } else {
            progressBar.visibility = View.INVISIBLE
        }
    }

    /**
     * Pushes the unread count to NotificationListFragment, then fills the text views from
     * response.data.notification.
     */
    private fun bindValues(response: NotificationDetail) {
        NotificationListFragment.setNotificationCounter(response.data.unread_count)
        findViewById<TextView>(R.id.announcementTitleMsg1).text = response.data.notification.title
        // Html.fromHtml renders markup in the description and lets the posted-by line colour its
        // connecting words, e.g. posted_by "Admin" gives "Sent by Admin at " followed by
        // created_at, with "Sent by" and "at" in #495049.
        findViewById<TextView>(R.id.announcementDetails1).text = Html.fromHtml(response.data.notification.description)
        findViewById<TextView>(R.id.postedBy1).text = Html.fromHtml("<font color='#495049'>Sent by</font> ${response.data.notification.posted_by} <font color='#495049'>at</font> ${response.data.notification.created_at}")

        findViewById<TextView>(R.id.tvBookingName).text = response.data.notification.booking_name
        findViewById<TextView>(R.id.tvLocation).text = response.data.notification.location
        findViewById<TextView>(R.id.tvDate).text = response.data.notification.date
        findViewById<TextView>(R.id.tvStartEndTime).text = response.data.notification.time

        // "accepted" makes accept white on shape_button_yes and drops reject to a musk_green
        // bordered button; "rejected" mirrors this; any other status leaves the layout's default
        // styling.
        if (response.data.notification.invite_status == "accepted") {
            findViewById<Button>(R.id.btnAccept).setTextColor(resources.getColor(R.color.white))
            findViewById<Button>(R.id.btnAccept).setBackgroundResource(R.drawable.shape_button_yes)
            findViewById<Button>(R.id.btnReject).setTextColor(resources.getColor(R.color.musk_green))
            findViewById<Button>(R.id.btnReject).setBackgroundResource(R.drawable.shape_button_border)
        }

        if (response.data.notification.invite_status == "rejected") {
            findViewById<Button>(R.id.btnReject).setTextColor(resources.getColor(R.color.white))
            findViewById<Button>(R.id.btnReject).setBackgroundResource(R.drawable.shape_button_no)
            findViewById<Button>(R.id.btnAccept).setTextColor(resources.getColor(R.color.musk_green))
            findViewById<Button>(R.id.btnAccept).setBackgroundResource(R.drawable.shape_button_border)
        }

        // A positive count is saved under "notificationcount" and shown. Zero or less is saved and
        // shown as "0". The badge stays visible either way.
        if (response.data != null && response.data.unread_count > 0) {
            CommonMethods.savePreferences(this, "notificationcount", response.data.unread_count.toString())
            setNotificationCount(true, response.data.unread_count.toString())
        } else {
            CommonMethods.savePreferences(this, "notificationcount", "0")
            setNotificationCount(true, "0")
        }

    }

    /**
     * The count text is always set; visible shows or removes both badge containers together, GONE
     * freeing their space.
     */
    fun setNotificationCount(visible: Boolean, count: String) {
        findViewById<TextView>(R.id.tvBadgeCount).text = count
        if (visible) {
            findViewById<RelativeLayout>(R.id.badgCountRl).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.badgeCountSideRl).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.badgCountRl).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.badgeCountSideRl).visibility = View.GONE

        }
    }

    override fun subscribeObservers() {
    }

    override fun initClickListener() {
        // Finishing here sets no result.
        findViewById<ImageView>(R.id.hamburger).setOnClickListener {
            finish()
        }

        // Bell and logo each return RESULT_OK with one extra ("notification" = "5" or "position" =
        // "9") for the calling screen to read.
        findViewById<ImageView>(R.id.bellIcon).setOnClickListener {
            val intent = Intent()
            intent.putExtra("notification", "5")
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        findViewById<ImageView>(R.id.appNameLogo).setOnClickListener {
            val intent = Intent()
            intent.putExtra("position", "9")
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // Uses the same styling as bindValues' accepted branch so the choice shows at once, then
        // sends the request and finishes; the reply is handled in callBackFunction.
        findViewById<Button>(R.id.btnAccept).setOnClickListener {
            findViewById<Button>(R.id.btnAccept).setTextColor(resources.getColor(R.color.white))
            findViewById<Button>(R.id.btnAccept).setBackgroundResource(R.drawable.shape_button_yes)
            findViewById<Button>(R.id.btnReject).setTextColor(resources.getColor(R.color.musk_green))
            findViewById<Button>(R.id.btnReject).setBackgroundResource(R.drawable.shape_button_border)
            callService("accepted")
            finish()
        }

        findViewById<Button>(R.id.btnReject).setOnClickListener {
            findViewById<Button>(R.id.btnReject).setTextColor(resources.getColor(R.color.white))
            findViewById<Button>(R.id.btnReject).setBackgroundResource(R.drawable.shape_button_no)
            findViewById<Button>(R.id.btnAccept).setTextColor(resources.getColor(R.color.musk_green))
            findViewById<Button>(R.id.btnAccept).setBackgroundResource(R.drawable.shape_button_border)
            callService("rejected")
            finish()
        }

    }

    /**
     * Rereads the id from the intent and posts an AcceptRejectRequest of that id and status under
     * the "inviteaction" tag.
     */
    private fun callService(inviteStatus: String) {
        id = intent.getStringExtra("notification_id1")
        val request = AcceptRejectRequest(id!!, inviteStatus)
        val service = APIConfig().apiClientPost.inviteAction("Bearer ${CommonMethods.getSavedPreferences(this, "device_token", "")!!}", request)
        ConnectToRetrofit(this, this@InviteNotificationDetailActivity, service, "inviteaction", false)
    }

    /**
     * JSONObject throws JSONException on a non-JSON reply, and getString throws when "message" is
     * missing.
     */
    @Throws(JSONException::class)
    override fun callBackFunction(result: String, action: String) {
        if (action.equals("inviteaction")) {
            val jsonObject = JSONObject(result)
            val msg = jsonObject.getString("message")
            showToast(this, msg).show()
        }
        if (action.equals("invitenotificationdetail")) {
            // The bar is hidden before parsing; the JSONObject is turned back into a string for
            // Gson, and values are bound only when Gson returns an object.
            showProgressBar(false)
            var obj = JSONObject(result)
            var details = Gson().fromJson(obj.toString(), NotificationDetail::class.java)
            if (details != null) {
                bindValues(details)
            }
            CommonMethods.showLog("Hello Response brother " + result)

        }
    }

    /**
     * Back returns RESULT_OK with no extras, unlike the bell and logo, which add one.
     */
    override fun onBackPressed() {
        setResult(RESULT_OK)
        super.onBackPressed()
    }

    override fun getLayout(): Int {
        return R.layout.activity_invite_notification_detail
    }
}
