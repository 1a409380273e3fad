/*
 * A booking-confirmation screen that shows the credits value passed in the launching intent,
 * reveals and animates a check mark after a one-second delay, and shows the saved notification
 * count as a badge. init fills the views and schedules the animation, and initClickListener wires
 * each header control and button. Every exit, including back, finishes with RESULT_OK and a result
 * intent whose single extra tells the caller which control closed the screen. avd and avd2 hold
 * whichever animated drawable was started.
 */
package com.bridenix.wms.activities

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.bridenix.wms.MyBaseActivity
import com.bridenix.wms.R
import com.bridenix.wms.util.CommonMethods

class BookingConfirmedDialogActivity : MyBaseActivity() {
    /**
     * Only one of avd and avd2 is assigned per run, chosen by the drawable's runtime class.
     */
    var avd: AnimatedVectorDrawableCompat? = null
    var avd2: AnimatedVectorDrawable? = null
    override fun getLayout(): Int {
        return R.layout.activity_booking_confirmed_dialog
    }

    override fun init() {
        CommonMethods.statusTransparent(this)
        val img: ImageView = findViewById<View>(R.id.checkDone) as ImageView
        // The drawable is read here so the delayed runnable captures it without another lookup.
        val img_anim: Drawable = img.getDrawable()
        val creditUsed = intent.getStringExtra("creditUsed")
        val tvCreditsUsed = findViewById<View>(R.id.tvCreditsUsed) as TextView
        tvCreditsUsed.text = creditUsed.toString()


        // After 1000 ms the check mark is made visible and its animation started, whether it is
        // the compat or the platform animated vector type.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                val img = findViewById<View>(R.id.checkDone) as ImageView
                img.visibility = View.VISIBLE // Make it visible

                // If supported, start the animation
                if (img_anim is AnimatedVectorDrawableCompat) {
                    avd = img_anim
                    avd!!.start()
                } else if (img_anim is AnimatedVectorDrawable) {
                    avd2 = img_anim
                    avd2!!.start()
                }
            }
        }, 1000)
        Handler().postDelayed(object : Runnable {
            override fun run() {
            }
        }, 2500)

        // An empty default means nothing is saved, so no badge appears. A saved "3" shows a badge
        // reading 3.
        val notificationCount = CommonMethods.getSavedPreferences(
            this, "notificationcount", ""
        )

        // toInt throws NumberFormatException if the saved text is not an integer.
        if (notificationCount!!.isNotEmpty() && (notificationCount.toInt() >= 0)) {
            setNotificationCount(true, "$notificationCount")
        }
    }

    override fun subscribeObservers() {

    }

    override fun initClickListener() {
        // The caller tells actions apart by the extra key and value: "back"="back" here and on the
        // title message, "notification"="5", "position"="9", and "managebooking"="back".
        findViewById<ImageView>(R.id.hamburger).setOnClickListener {

            val resultIntent = Intent()
            resultIntent.putExtra("back", "back")
            setResult(Activity.RESULT_OK, resultIntent)
            finish()

        }


        findViewById<ImageView>(R.id.bellIcon).setOnClickListener {

            val resultIntent = Intent()
            resultIntent.putExtra("notification", "5")
            setResult(Activity.RESULT_OK, resultIntent)
            finish()

        }

        findViewById<ImageView>(R.id.appNameLogo).setOnClickListener {

            val resultIntent = Intent()
            resultIntent.putExtra("position", "9")
            setResult(Activity.RESULT_OK, resultIntent)
            finish()

        }

        findViewById<Button>(R.id.manageBookingBtn).setOnClickListener {
            val resultIntent = Intent()
            resultIntent.putExtra("managebooking", "back")
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }

        // The lookup is nullable, so the listener is attached only when the current layout
        // contains this view.
        val tvBookAnotherMeetingRoomTitleMsg: TextView? =
            findViewById(R.id.tvBookAnotherMeetingRoomTitleMsg)
        if (tvBookAnotherMeetingRoomTitleMsg != null) {
            tvBookAnotherMeetingRoomTitleMsg.setOnClickListener {

                val resultIntent = Intent()
                resultIntent.putExtra("back", "back")
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }
        }


    }

    /**
     * "back"="0" lets the caller tell a system back press from the "back"="back" sent by the menu
     * icon.
     */
    override fun onBackPressed() {
        val resultIntent = Intent()
        resultIntent.putExtra("back", "0")
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
        super.onBackPressed()
    }

    /**
     * The badge text is set in both cases. The flag only shows or hides its container.
     */
    fun setNotificationCount(visibility: Boolean, count: String) {
        val tvNotCount: TextView = findViewById(R.id.tvBadgeCount)
        tvNotCount.text = "$count"
        if (visibility)
            findViewById<RelativeLayout>(R.id.badgCountRl).visibility = View.VISIBLE
        else
            findViewById<RelativeLayout>(R.id.badgCountRl).visibility = View.GONE
    }
}
