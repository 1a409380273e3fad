/*
 * Runs a forgot-password screen. An email is checked, then sent through the view model while the
 * form is greyed out and locked. Two observed streams bring the outcome back: the response, which
 * restores colour and moves the button through "Sent" to "Try logging in again?", and a timeout
 * flag, which restores the form only if no response was recorded. The button's visible text
 * decides what a tap does, and the "from" extra decides whether back goes to the walkthrough or
 * just finishes.
 */
package com.bridenix.wms.activities

import android.content.Intent
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.net.Uri
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bridenix.wms.MyBaseActivity
import com.bridenix.wms.R
import com.bridenix.wms.models.CommonSuccessResponseModel
import com.bridenix.wms.requests.responses.ForgotPasswordRequest
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.Navigator
import com.bridenix.wms.util.showToast
import com.bridenix.wms.viewmodels.ForgotPasswordViewModel

import kotlinx.android.synthetic.main.forgot_password_layout.*

class ForgotPasswordActivity : MyBaseActivity() {

    // Assigned in init; subscribeObservers and callApi read it, so it must be set before they run.
    lateinit var viewModel: ForgotPasswordViewModel
    // Holds the last validation toast, so a tap on the root layout can cancel it early.
    var toastToHandle:Toast?=null
    // Lets only the first edit after an outcome schedule the text restore. It is cleared when the
    // restore is posted and set again after the success delay or a timeout.
    var dynamicTextChanged = true
    // "resetpass" hides the support link and, after a success, sends back taps to the walkthrough.
    // Any other value just finishes.
    var from = "login"
    // Set only by a success response while from is "resetpass".
    var handleNavigation =false


    override fun getLayout(): Int {

        return R.layout.forgot_password_layout
    }

    override fun init() {
        CommonMethods.statusTransparent(this)
        viewModel = ViewModelProviders.of(this)[ForgotPasswordViewModel::class.java]
        if (intent != null) {
            // The !! throws if the launching intent has no "from" extra.
            from = intent.getStringExtra("from")!!
        }
        if(from == "resetpass") {
            findViewById<TextView>(R.id.contactSupport).visibility = View.GONE
        }
        else{
            findViewById<TextView>(R.id.contactSupport).visibility = View.VISIBLE
        }

    }

    override fun initClickListener() {
        findViewById<TextView>(R.id.contactSupport).setOnClickListener {
            // ACTION_SENDTO with a mailto Uri limits the chooser to apps that handle mail.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@helpdesk.example", null))
            intent.putExtra(Intent.EXTRA_SUBJECT, "")
            startActivity(Intent.createChooser(intent, null))
        }
        findViewById<LinearLayout>(R.id.backLl).setOnClickListener {
            if(from == "resetpass"){
                if(handleNavigation){
                    Navigator.instance.moveToWalkthroughScreen(this, true,"")
                }
                else {
                    finish()
                }
            }
            else{
                finish()
            }

        }
        findViewById<Button>(R.id.continueBtnForgotPassword).setOnClickListener {
            // The branch is picked by comparing the shown text, so these literals must match the
            // texts set in subscribeObservers and the text watcher.
            if(continueBtnForgotPassword.text =="Continue") {
                val email =
                        emailForgotPassword.text.toString().trim()
                if (email.isNotEmpty()) {
                    if (CommonMethods.isValidEmail(email)) {
                        callApi(email)
                    } else {
                        toastToHandle = showToast(this, "Please Enter Valid Email")
                        toastToHandle?.show()
                    }
                } else {
                    toastToHandle = showToast(this, "Please Enter Email Id")
                    toastToHandle?.show()
                }
            }
            else if(continueBtnForgotPassword.text =="Try logging in again?"){
                if(from == "resetpass"){
                    Navigator.instance.moveToWalkthroughScreen(this, true,"")
                }
                else{
                    finish()
                }
            }
        }
        emailForgotPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Restore the initial texts shortly after the user starts editing again
                if (dynamicTextChanged) {
                    dynamicTextChanged = false
                    // Runs on the main looper 1200 ms later. Example: the button reads "Try
                    // logging in again?", the user types one character, and 1.2 s later it reads
                    // "Continue", so the next tap validates again.
                    Handler().postDelayed({
                        msgForgotPassword.text =
                                "Enter your email to receive instructions on password retrieval"
                        titleForgotPAssword.text = "Forgot your password?"
                        continueBtnForgotPassword.text = "Continue"

                    }, 1200)
                }
            }
        })

        // The safe call on the synthetic view avoids a crash if the layout lacks this id.
        forgotPasswordRl?.setOnClickListener {
            if(toastToHandle!=null){
                toastToHandle?.cancel()
            }
        }
    }

    override fun subscribeObservers() {
        // The null check matters because onDestroy posts null into this LiveData.
        viewModel.getForgotPassword().observe(this, Observer {
            if (it != null) {
                showProgressBar(false)
                showToast(this, " " + it.message).show()
                if (it.status == "success") {
                    if(from=="resetpass"){
                        // Only now do back taps lead to the walkthrough instead of finishing.
                        handleNavigation=true
                    }
                    continueBtnForgotPassword.text = "Sent"
                    // The "Sent" label stays for 2500 ms. Then the button turns into the retry
                    // action, and the field is unlocked and watched again.
                    Handler().postDelayed({
                        continueBtnForgotPassword.text = "Try logging in again?"
                        val matrix = ColorMatrix()
                        // Saturation 1 leaves colours unchanged, which undoes the greyscale layer
                        // set in callApi.
                        matrix.setSaturation(1f)

                        val filter = ColorMatrixColorFilter(matrix)
                        val paint = Paint()
                        paint.colorFilter = filter
                        forgotPasswordRl.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
                        emailForgotPassword.isEnabled = true
                        dynamicTextChanged =true
                    }, 2500)
                }
                else{
                    // On failure the form returns to its first texts at once and the button reads
                    // "Continue" again. dynamicTextChanged is left as it is.
                    emailForgotPassword.isEnabled = true
                    val matrix = ColorMatrix()
                    matrix.setSaturation(1f)

                    val filter = ColorMatrixColorFilter(matrix)
                    val paint = Paint()
                    paint.colorFilter = filter
                    forgotPasswordRl.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
                    titleForgotPAssword.text = "Forgot your password?"
                    continueBtnForgotPassword.text = "Continue"
                    msgForgotPassword.text =
                            " Enter your email to receive instructions on password retrieval"
                }
                // Records that a response arrived, so a later timeout emission changes nothing.
                viewModel.setRetrievedLoginResponse(true)
            }
        })
        viewModel.isForgotPasswordRequestTimedOut()?.observe(this, Observer {
            if (it == null) {
                // A null timeout value is treated as fatal and crashes the activity.
                throw NullPointerException()
            } else {
                // The timeout only takes effect when it fires before any response has been
                // recorded.
                if (it && !viewModel.didRetrieveLoginResponse()) {
                    showProgressBar(false)
                    emailForgotPassword.isEnabled = true
                    dynamicTextChanged = true
                    // Nothing was sent: the form is shown in colour again with its first texts.
                    val matrix = ColorMatrix()
                    matrix.setSaturation(1f)
                    val paint = Paint()
                    paint.colorFilter = ColorMatrixColorFilter(matrix)
                    forgotPasswordRl.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
                    titleForgotPAssword.text = "Forgot your password?"
                    msgForgotPassword.text =
                            "Enter your email to receive instructions on password retrieval"
                    Log.d("ViewModelWalkthrough", "onChanged: timed out..")

                }
            }
        })
    }

    // With the bar shown, the button is GONE. When the bar is hidden it turns INVISIBLE, so it
    // keeps its layout space.
    fun showProgressBar(visibility: Boolean) {

        if (visibility) {
            continueBtnForgotPassword.visibility = View.GONE
        } else {
            continueBtnForgotPassword.visibility = View.VISIBLE
        }

        progress_bar.visibility = if (visibility) View.VISIBLE else View.INVISIBLE

    }


    // The "on its way" texts appear before any result. The failure branch and the timeout observer
    // put the first texts back.
    private fun callApi(email: String) {
        // Grey out the form while the request is running
        val matrix = ColorMatrix()
        matrix.setSaturation(0f)
        val filter = ColorMatrixColorFilter(matrix)
        val paint = Paint()
        paint.colorFilter = filter
        forgotPasswordRl.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
        showProgressBar(true)
        CommonMethods.hideKeyboard(this)
        msgForgotPassword.text = "The reset password email is on its way. Check your inbox in a few minutes."
        titleForgotPAssword.text = "It's on its way!"
        // Locking the field means no edits can trigger the text watcher's restore while the
        // request runs.
        emailForgotPassword.isEnabled = false
        viewModel.callForgotPasswordUseCase(ForgotPasswordRequest(email, "user"))
    }

    override fun onDestroy() {
        super.onDestroy()
        (viewModel.getForgotPassword() as MutableLiveData<CommonSuccessResponseModel>).postValue(null)
    }

    override fun onBackPressed() {
        // Mirrors the backLl handler, so the system back button and the on-screen back arrow
        // behave the same way.
        if(from == "resetpass"){
            if(handleNavigation){
                Navigator.instance.moveToWalkthroughScreen(this, true,"")
            }
            else{
                super.onBackPressed()
            }
        }
        else{
            super.onBackPressed()
        }
    }

}
