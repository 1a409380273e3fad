package com.bridenix.wms.activities

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bridenix.wms.MyBaseActivity
import com.bridenix.wms.R
import com.bridenix.wms.models.MembershipPartnersModels.MembershipPartnersData
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.makeInVisible
import com.bridenix.wms.util.makeVisible
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.joooonho.SelectableRoundedImageView

/**
 * Shows partner details from the "partner_data" parcelable extra. The bell and logo close this
 * screen and hand a string extra back to the caller.
 */
class PartnerInformationActivity : MyBaseActivity() {

    var data: MembershipPartnersData? = null

    override fun init() {
        CommonMethods.statusTransparent(this)
        if (intent != null) {
            data = intent.getParcelableExtra("partner_data")
            Log.d("data", data.toString())
            findViewById<TextView>(R.id.fitnessFirstTitle).text = data?.partner_name
            findViewById<TextView>(R.id.fitnessFirstDetails).text= data?.partner_benefits
            val options = RequestOptions().placeholder(R.drawable.image_icon)
            Glide.with(this).setDefaultRequestOptions(options).load(data?.partner_banner)
                .into(findViewById<SelectableRoundedImageView>(R.id.partnerDetailImg))

            // The visit button is visible only when button_toggle is exactly "on" and website_url
            // is neither null nor the empty string.
            if(data?.button_toggle.equals("on",ignoreCase = false)){
                if(!data?.website_url.isNullOrEmpty()) {
                    findViewById<Button>(R.id.btnVisitPartnerSite).makeVisible()
                }
                else{
                    findViewById<Button>(R.id.btnVisitPartnerSite).makeInVisible()
                }
            }
            else{
                findViewById<Button>(R.id.btnVisitPartnerSite).makeInVisible()
            }

            findViewById<Button>(R.id.btnVisitPartnerSite).text=data?.text_on_button
            findViewById<Button>(R.id.btnVisitPartnerSite).setOnClickListener {

                // The button is shown only for a non-empty website_url, so the !! holds on a tap.
                startActivity(WebActivity.newIntent(this@PartnerInformationActivity,data?.website_url!!))
            }

            val notificationCount = CommonMethods.getSavedPreferences(this, "notificationcount", "")
            // Any stored count that parses to zero or more shows the badge. A non-numeric stored
            // value makes parseInt throw NumberFormatException.
            if (notificationCount!!.length > 0) {
                if (Integer.parseInt(notificationCount) >= 0) {
                    setNotificationCount(true, notificationCount)
                }
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_partner_information
    }

    override fun subscribeObservers() {
    }

    fun setNotificationCount(status:Boolean,count:String) {
        findViewById<TextView>(R.id.tvBadgeCount).text=""+count
        if(status){
            findViewById<RelativeLayout>(R.id.badgCountRl).visibility= View.VISIBLE
        }else{
            findViewById<RelativeLayout>(R.id.badgCountRl).visibility= View.GONE
        }
    }

    override fun initClickListener() {
        findViewById<ImageView>(R.id.hamburger).setOnClickListener {
            finish()

        }
        findViewById<ImageView>(R.id.bellIcon).setOnClickListener {
            var intent = Intent()
            // These values travel as strings, so the caller must read them with getStringExtra.
            intent.putExtra("notification", "5")
            setResult(RESULT_OK, intent)
            finish()

        }
        findViewById<ImageView>(R.id.appNameLogo).setOnClickListener {
            var intent = Intent()
            intent.putExtra("position", "9")
            setResult(RESULT_OK, intent)
            finish()
        }
    }
}
