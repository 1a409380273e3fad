/*
 * Shows an animated success image, loaded by Glide from a raw resource into the layout's
 * ImageView, and then closes the screen on its own after a fixed delay.
 */
package com.bridenix.wms.activities

import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bridenix.wms.R
import com.bridenix.wms.util.CommonMethods
import com.bumptech.glide.Glide

class ResetPasswordSuccessActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_reset_password_success)

        //making notification bar transparent
        CommonMethods.statusTransparent(this)

        Glide.with(this).load(R.raw.password_reset_success).into(
            findViewById<ImageView>(
                R.id.resetPassSuccessImage
            )
        )
        // The no-argument Handler posts to the looper of the thread running onCreate, which is the
        // main thread, so finish runs there 4000 ms later.
        Handler().postDelayed(Runnable {
            finish()
        }, 4000)
    }
}
