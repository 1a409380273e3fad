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
import com.bridenix.wms.fragment.NotificationListFragment
import com.bridenix.wms.models.NotificationDetails.NotificationDetail
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.ConnectToRetrofit
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

/**
 * Shows one notification fetched by id and updates the unread badge from the unread count that
 * comes back with it.
 */
class NotificationDetailActivity : MyBaseActivity(), CallBackListener {

    var id: String? = null

    override fun init() {
        CommonMethods.statusTransparent(this)
        if (intent != null) {
            // This needs the "notification_id" extra. Without it, id!! below throws before any
            // request is made.
            id = intent!!.getStringExtra("notification_id")
            // The spinner shown here is hidden only when the "notificationdetail" callback
            // arrives.
            showProgressBar(true)
            ConnectToRetrofit(
                this, this, APIConfig().getApiClientPost()
                    .getNotificationDetail("Bearer " + CommonMethods.getSavedPreferences(this, "device_token", "")!!, id!!), "notificationdetail", false
            )
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_notification_detail
    }

    override fun subscribeObservers() {
    }

    fun showProgressBar(status: Boolean) {
        if (status) {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE

        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
        }
    }

    private fun bindValues(notificationDetail: NotificationDetail) {
        // The list fragment's counter is set from the same unread_count that fills this screen's
        // badge.
        NotificationListFragment.setNotificationCounter(notificationDetail.data.unread_count)
        findViewById<TextView>(R.id.announcementTitleMsg).text = notificationDetail.data.notification.title
        findViewById<TextView>(R.id.announcementDetails).text = Html.fromHtml(notificationDetail.data.notification.description)
        findViewById<TextView>(R.id.postedBy).text = Html.fromHtml("<font color='#495049'>Posted by</font> " + notificationDetail.data.notification.posted_by +" <font color='#495049'>at</font> "+ notificationDetail.data.notification.created_at)

        // The count is saved under "notificationcount", which PartnerInformationActivity reads
        // back for its badge. A count of zero or less is saved and shown as "0".
        if (notificationDetail.data != null && notificationDetail.data.unread_count>0) {
            CommonMethods.savePreferences(
                this,
                "notificationcount",
                notificationDetail.data.unread_count.toString()
            )
            setNotificationCount(true, notificationDetail.data.unread_count.toString())
        }
        else{
            CommonMethods.savePreferences(this, "notificationcount", "0")
            // The badge stays visible in both branches, so a zero count reads "0" rather than
            // hiding it.
            setNotificationCount(true,"0")
        }
    }

    fun setNotificationCount(status:Boolean,count:String){
        findViewById<TextView>(R.id.tvBadgeCount).text=""+count
        if(status){
            findViewById<RelativeLayout>(R.id.badgCountRl).visibility= View.VISIBLE
            findViewById<RelativeLayout>(R.id.badgeCountSideRl).visibility=View.VISIBLE
        }else{
            findViewById<RelativeLayout>(R.id.badgCountRl).visibility= View.GONE
            findViewById<RelativeLayout>(R.id.badgeCountSideRl).visibility=View.GONE
        }

    }


    override fun initClickListener() {
        findViewById<ImageView>(R.id.hamburger).setOnClickListener {
            finish()

        }
        findViewById<ImageView>(R.id.bellIcon).setOnClickListener {
            finish()

        }
        findViewById<ImageView>(R.id.appNameLogo).setOnClickListener {
            var intent= Intent(this, HomePageActivity::class.java)
            intent.putExtra("name","feeds")
            startActivity(intent)
        }
    }

    @Throws(JSONException::class)
    override fun callBackFunction(result: String, action: String) {
        // This tag must match the action string passed to ConnectToRetrofit in init.
        if (action.equals("notificationdetail")) {
            showProgressBar(false)
            // A malformed body throws JSONException here, as declared above.
            var mObj = JSONObject(result)
            val notificationDetail = Gson().fromJson(mObj.toString(), NotificationDetail::class.java)
            if (notificationDetail != null) {
                bindValues(notificationDetail)

            }
            CommonMethods.showLog("Hello Response brother " + result)
        }
    }

    override fun onBackPressed() {
        // Returns RESULT_OK with no extras.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }
}
