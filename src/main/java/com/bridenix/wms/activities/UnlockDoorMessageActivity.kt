/*
 * Shows a door-unlocked message two seconds after opening: a toast, a welcome text, the lock image
 * swapped for the unlock drawable and a second message revealed. The top-bar icons close the
 * screen. The menu icon sets no result, while the bell and logo set RESULT_OK with a "position"
 * extra.
 */
package com.bridenix.wms.activities

import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.bridenix.wms.MyBaseActivity
import com.bridenix.wms.R
import com.bridenix.wms.util.CommonMethods

class UnlockDoorMessageActivity : MyBaseActivity() {
    override fun getLayout() = R.layout.activity_unlock_door_message

    override fun init() {
        CommonMethods.statusTransparent(this)
        // The 2000 ms delay runs on the main looper, so the runnable may update the views
        // directly.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                CommonMethods.showToastIn(
                    this@UnlockDoorMessageActivity,
                    "Door SuccessFully Unlocked"
                )
                findViewById<TextView>(R.id.welcomeMsg).visibility = View.VISIBLE
                findViewById<TextView>(R.id.welcomeMsg).text = "Door successfully unlocked."
                var imageView = findViewById<ImageView>(R.id.lockImage)
                // AppCompatResources is used to load the drawable, so vector drawables also load
                // on older API levels.
                imageView.setImageDrawable(
                    AppCompatResources.getDrawable(
                        this@UnlockDoorMessageActivity,
                        R.drawable.unlock_door
                    )
                )
                findViewById<TextView>(R.id.unlockedMsg).visibility = View.VISIBLE
            }

        }, 2000)
    }

    override fun subscribeObservers() {
    }

    override fun initClickListener() {
        findViewById<ImageView>(R.id.hamburger).setOnClickListener {
            // Finishes without setResult, so the caller gets the default RESULT_CANCELED with no
            // extras.
            finish()
        }
        findViewById<ImageView>(R.id.bellIcon).setOnClickListener {
            val returnIntent = Intent()
            // The position is sent as the string "5", not an Int, so the caller must read it with
            // getStringExtra.
            returnIntent.putExtra("position", "5")
            setResult(RESULT_OK, returnIntent)
            finish()
        }

        findViewById<ImageView>(R.id.appNameLogo).setOnClickListener {
            val returnIntent = Intent()
            // The logo sends "9" through the same "position" key.
            returnIntent.putExtra("position", "9")
            setResult(RESULT_OK, returnIntent)
            finish()
        }
    }

}
