/*
 * Shows one membership partner's details from the Parcelable passed under "partner_data": name,
 * benefits, banner image and an optional button that opens the partner's website in WebActivity.
 * init binds the views and fills the notification badge from the saved "notificationcount"
 * preference. initClickListener wires the header icons. Each icon finishes the screen, and the
 * bell and logo also return RESULT_OK with an extra to the caller.
 */
package com.bridenix.wms.activities

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bridenix.wms.MyBaseActivity
import com.bridenix.wms.R
import com.bridenix.wms.models.MembershipPartnersModels.Favourite
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.makeInVisible
import com.bridenix.wms.util.makeVisible
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.joooonho.SelectableRoundedImageView

class PartnerInformationActivity1 : MyBaseActivity() {
    var data: Favourite? = null

    override fun init() {
        CommonMethods.statusTransparent(this)

        if (intent != null) {
            // If the extra is absent, data stays null and every ?. read below yields null, so the
            // texts end up empty and Glide gets a null model.
            data = intent.getParcelableExtra("partner_data")
            Log.d("data", data.toString())
            findViewById<TextView>(R.id.fitnessFirstTitle).text = data?.partner_name
            findViewById<TextView>(R.id.fitnessFirstDetails).text = data?.partner_benefits
            // image_icon is the placeholder shown while the banner loads.
            Glide.with(this).setDefaultRequestOptions(RequestOptions().placeholder(R.drawable.image_icon))
                .load(data?.partner_banner)
                .into(findViewById<SelectableRoundedImageView>(R.id.partnerDetailImg))

            // The visit button shows only when button_toggle is exactly "on" and website_url is
            // neither null nor the empty string. Every other case hides it.
            val isPartnerSiteButtonOn = data?.button_toggle == "on"
            if (isPartnerSiteButtonOn) {
                if (!data?.website_url.isNullOrEmpty()) {
                    findViewById<Button>(R.id.btnVisitPartnerSite).makeVisible()
                }
                else {
                    findViewById<Button>(R.id.btnVisitPartnerSite).makeInVisible()
                }
            }
            else {
                findViewById<Button>(R.id.btnVisitPartnerSite).makeInVisible()
            }

            // The label is set whether or not the button is visible.
            findViewById<Button>(R.id.btnVisitPartnerSite).text = data?.text_on_button
            findViewById<Button>(R.id.btnVisitPartnerSite).setOnClickListener {
                // website_url is forced non-null with !!. A visible button implies it was
                // non-empty by the check above.
                startActivity(WebActivity.newIntent(this, data?.website_url!!))
            }

            // The badge is shown only for a non-empty saved value that parses to zero or more. For
            // example, "3" shows the badge with 3, while an empty value leaves the badge as the
            // layout defines it.
            var refreshCount = CommonMethods.getSavedPreferences(this, "notificationcount", "")
            if (refreshCount!!.isNotEmpty()) {
                if (Integer.parseInt(refreshCount) >= 0) {
                    setNotificationCount(true, refreshCount)
                }
            }
        }
    }

    /**
     * The count text is always written. false uses GONE, so the badge also gives up its layout
     * space.
     */
    fun setNotificationCount(visibility: Boolean, count: String) {
        findViewById<TextView>(R.id.tvBadgeCount).text = count
        if (visibility) findViewById<RelativeLayout>(R.id.badgCountRl).visibility = View.VISIBLE else findViewById<RelativeLayout>(R.id.badgCountRl).visibility = View.GONE
    }

    override fun subscribeObservers() {

    }

    override fun initClickListener() {
        // Finishing without setResult leaves the caller with RESULT_CANCELED.
        findViewById<ImageView>(R.id.hamburger).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.bellIcon).setOnClickListener {
            // This local data shadows the field. The caller receives RESULT_OK with extra
            // "notification" = "5".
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
    }

    override fun getLayout(): Int {
        return R.layout.activity_partner_information
    }

}
