/*
 * Confirmation screen for a submitted ticket: one second after init it reveals a check mark and
 * starts its animated drawable. Every way out sets RESULT_OK and then finishes. The extra's key
 * records the choice: "back" for the menu icon, the booking text and the back button,
 * "notificationList" for the logo and "helpdesk" for the help button.
 */
package com.bridenix.wms.activities

import android.content.Intent
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.bridenix.wms.MyBaseActivity
import com.bridenix.wms.R
import com.bridenix.wms.util.CommonMethods

class TicketSubmittedDialogActivity : MyBaseActivity() {
    /**
     * Two fields because the check drawable may be the compat or the platform
     * AnimatedVectorDrawable, and the run() below keeps whichever class it finds.
     */
    var avd: AnimatedVectorDrawableCompat? = null
    var avd2: AnimatedVectorDrawable? = null
    override fun getLayout() = R.layout.activity_ticket_submitted_dialog

    override fun init() {
        CommonMethods.statusTransparent(this)
        var checkImage=findViewById<ImageView>(R.id.checkDone)
        // Read once here and captured by the delayed runnable, which starts it after making the
        // image visible.
        var drawable=checkImage.drawable
        Handler().postDelayed(object : Runnable {
            override fun run() {
                var checkImage=findViewById<ImageView>(R.id.checkDone)
                checkImage.visibility=View.VISIBLE
                // A drawable that is neither animated class is shown without starting any
                // animation.
                if (drawable is AnimatedVectorDrawableCompat) {
                    avd = drawable
                    avd!!.start()
                } else if (drawable is AnimatedVectorDrawable) {
                    avd2 = drawable
                    avd2!!.start()
                }
            }
        }, 1000)

        Handler().postDelayed(object : Runnable {
            override fun run() {
            }
        }, 2500)


    }

    override fun subscribeObservers() {
    }

    override fun initClickListener() {
        findViewById<ImageView>(R.id.hamburger).setOnClickListener {
            val returnIntent = Intent()
            returnIntent.putExtra("back", "back")
            setResult(RESULT_OK, returnIntent)
            finish()
        }
        findViewById<ImageView>(R.id.appNameLogo).setOnClickListener {
            val returnIntent = Intent()
            returnIntent.putExtra("notificationList", "back")
            setResult(RESULT_OK, returnIntent)
            finish()
        }

        findViewById<Button>(R.id.helpCentreBtn).setOnClickListener {
            val returnIntent = Intent()
            returnIntent.putExtra("helpdesk", "back")
            setResult(RESULT_OK, returnIntent)
            finish()
        }

        var bookAnotherMeeting = findViewById<TextView>(R.id.tvBookAnotherMeetingRoomTitleMsg)
        // findViewById returns null when this layout has no such view, so the listener is attached
        // only when the text exists.
        if (bookAnotherMeeting != null) {
            bookAnotherMeeting?.setOnClickListener {
                val returnIntent = Intent()
                returnIntent.putExtra("back", "back")
                setResult(RESULT_OK, returnIntent)
                finish()
            }
        }
    }
    /**
     * The result is set before finish() so the caller receives the "back" extra when the user
     * presses back.
     */
    override fun onBackPressed() {
        val returnIntent = Intent()
        returnIntent.putExtra("back", "back")
        setResult(RESULT_OK, returnIntent)
        finish()
        super.onBackPressed()
    }

}
