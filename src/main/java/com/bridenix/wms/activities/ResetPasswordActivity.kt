/*
 * Lets the user change their password through three text fields: current, new and verify. Each
 * field has a watcher that updates its title label, colour and icon as the user types. The
 * new-password watcher enables the verify field only when CommonMethods.isValidPassword accepts
 * the text, then re-runs the verify watcher. That watcher compares the two entries, sets
 * hitService and tints the continue button. The continue button sends an update request through
 * ConnectToRetrofit only when hitService is set, and the reply returns through callBackFunction,
 * which opens a success screen or marks the current password as wrong.
 */
package com.bridenix.wms.activities

import android.app.Activity
import android.content.Intent
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources

import com.bridenix.wms.MyBaseActivity
import com.bridenix.wms.R
import com.bridenix.wms.models.CommonSuccessResponseModel
import com.bridenix.wms.requests.RestApiService
import com.bridenix.wms.requests.UpdatePasswordRequest
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.ConnectToRetrofit
import com.bridenix.wms.util.Navigator
import com.google.gson.Gson

import org.json.JSONObject

class ResetPasswordActivity : MyBaseActivity(), CallBackListener {

    // Set once the verify field matches the new password; gates the update request.
    var hitService = false
    override fun getLayout(): Int {
        return R.layout.activity_reset_password
    }

    /**
     * Attaches the watchers and starts the continue button greyed out before any typing. The badge
     * shows only when the saved "notificationcount" is non-empty and parses to zero or more. For
     * example, "0" shows a badge with 0, while an empty value leaves the badge as it is.
     */
    override fun init() {
        CommonMethods.statusTransparent(this)
        managePasswordFunctionality()
        coloredFilterForContinueButton(false)

        val number = CommonMethods.getSavedPreferences(this, "notificationcount", "")
        if (number!!.isNotEmpty()) {
            val notCon = number.toInt()
            if (notCon >= 0) {
                setNotificationCount(true, number)
            }
        }
    }

    /**
     * Saturation 1 gives full colour and 0 gives greyscale, applied as the paint of a hardware
     * layer. This only changes how the button looks: the click handler still runs when grey and
     * relies on hitService instead.
     */
    private fun coloredFilterForContinueButton(flag: Boolean) {
        val matrix = ColorMatrix()
        if (flag == true) {
            matrix.setSaturation(1f)
        } else {
            matrix.setSaturation(0f)
        }
        val paint = Paint()
        val filter = ColorMatrixColorFilter(matrix)
        paint.setColorFilter(filter)
        val btn = findViewById<Button>(R.id.continueBtnForgotPassword)
        btn.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    private fun managePasswordFunctionality() {
        findViewById<EditText>(R.id.currentPasswordEdt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // A non-empty entry shows the title, green with no cross if valid, or cream gold with
            // the cross if not. An empty entry hides both.
            override fun afterTextChanged(s: Editable?) {
                val cross = findViewById<ImageView>(R.id.currentPasswordCross)
                val text = findViewById<TextView>(R.id.currentPasswordTitle)
                if (s.toString().length > 0) {
                    cross.visibility = View.VISIBLE
                    text.visibility = View.VISIBLE
                    if (CommonMethods.isValidPassword(s.toString())) {
                        text.setTextColor(getColor(R.color.musk_green))
                        cross.visibility = View.GONE
                    } else {
                        cross.visibility = View.VISIBLE
                        text.setTextColor(getColor(R.color.cream_gold))
                    }
                } else {
                    text.setTextColor(getColor(R.color.cream_gold))
                    text.visibility = View.GONE
                    cross.visibility = View.GONE
                }
                // The title is reset on every edit, so typing here replaces the wrong-password
                // message set by callBackFunction.
                text.text = "CURRENT PASSWORD"
            }
        })

        findViewById<EditText>(R.id.newPasswordEdt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // The verify field stays disabled unless the new password is valid, so a match can
            // only be confirmed for a valid password.
            override fun afterTextChanged(s: Editable?) {
                val cross = findViewById<ImageView>(R.id.newPasswordCross)
                val text = findViewById<TextView>(R.id.newPasswordTitle)
                val info = findViewById<TextView>(R.id.resetPasswordInfo)
                val verifyPass = findViewById<EditText>(R.id.newVerifyPasswordEdt)
                if (s.toString().length > 0) {
                    cross.visibility = View.VISIBLE
                    text.visibility = View.VISIBLE
                    if (CommonMethods.isValidPassword(s.toString())) {
                        text.setTextColor(getColor(R.color.musk_green))
                        info.visibility = View.GONE
                        cross.visibility = View.GONE
                        verifyPass.isEnabled = true
                        text.text = "NEW PASSWORD"
                    } else {
                        verifyPass.isEnabled = false
                        // The requirements text appears only for invalid entries longer than 4
                        // characters. For example, "abc" leaves the info hidden and the title text
                        // unchanged, while "abcde" that fails validation shows the requirements.
                        if(s.toString().length>4) {
                            info.visibility = View.VISIBLE;
                            text.setText("SEE PASSWORD REQUIREMENTS BELOW*")
                        }
                        cross.visibility = View.VISIBLE
                        text.setTextColor(getColor(R.color.cream_gold))
                    }
                } else {
                    text.setText("NEW PASSWORD")
                    text.setTextColor(getColor(R.color.cream_gold))
                    verifyPass.isEnabled = false
                    info.visibility = View.GONE
                    text.visibility = View.GONE
                    cross.visibility = View.GONE
                }
                // The verify entry is compared again, so a match made before this edit no longer
                // arms hitService.
                verifyPass.text = verifyPass.text

            }
        })

        findViewById<EditText>(R.id.newVerifyPasswordEdt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Runs both when the user types here and when the new-password watcher reassigns this
            // field's text, so hitService always reflects the latest pair of entries.
            override fun afterTextChanged(s: Editable?) {
                val cross = findViewById<ImageView>(R.id.newVerifyPasswordCross)
                val text = findViewById<TextView>(R.id.newVerifyPasswordTitle)
                val info = findViewById<TextView>(R.id.resetPasswordInfo)
                val newPass = findViewById<EditText>(R.id.newPasswordEdt)
                if (s.toString().length > 0) {
                    cross.visibility = View.VISIBLE
                    text.visibility = View.VISIBLE
                    // Only the new password is trimmed, so "Abc12345 " in the new field matches
                    // "Abc12345" typed here, but a trailing space typed here does not match.
                    val newpassword = newPass.text!!.trim()
                    val verifyPassword = s.toString()
                    if (newpassword.toString() == verifyPassword) {
                        cross.visibility = View.VISIBLE
                        text.setText("VERIFY YOUR PASSWORD")
                        info.visibility = View.GONE
                        coloredFilterForContinueButton(true)
                        hitService = true
                        // On a match the cross stays visible but shows a success icon. Tapping it
                        // still clears this field through its click listener.
                        cross.setImageDrawable(AppCompatResources.getDrawable(
                                this@ResetPasswordActivity,
                                R.drawable.icon_brown_success))

                    } else {
                        hitService = false
                        text.setText("PASSWORD DO NOT MATCH")
                        cross.visibility = View.VISIBLE
                        info.visibility = View.GONE
                        coloredFilterForContinueButton(false)
                        cross.setImageDrawable(AppCompatResources.getDrawable(
                                this@ResetPasswordActivity,
                                R.drawable.brown_cross))
                    }
                } else {
                    // Clearing the field disarms the request and greys the button again.
                    hitService = false
                    coloredFilterForContinueButton(false)
                    text.visibility = View.GONE
                    cross.visibility = View.GONE
                }
            }
        })

    }

    override fun subscribeObservers() {
    }

    /**
     * Each clear icon sets its field to an empty string, which fires that field's watcher and
     * resets its title, icon and, for the new and verify fields, hitService.
     */
    override fun initClickListener() {

        findViewById<ImageView>(R.id.currentPasswordCross).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                findViewById<EditText>(R.id.currentPasswordEdt).setText("")
            }
        })

        findViewById<ImageView>(R.id.newPasswordCross).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                findViewById<EditText>(R.id.newPasswordEdt).setText("")
            }
        })

        findViewById<ImageView>(R.id.newVerifyPasswordCross).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                findViewById<EditText>(R.id.newVerifyPasswordEdt).setText("")
            }
        })

        findViewById<ImageView>(R.id.hamburger).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }
        })

        // Returns RESULT_OK to the caller with a "notification" extra and closes this screen. What
        // the caller does with the extra is decided there.
        findViewById<ImageView>(R.id.bellIcon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val returnIntent = Intent()
                returnIntent.putExtra("notification", "5")
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }
        })

        // Opens HomePageActivity with name "feeds" and leaves this screen on the back stack.
        findViewById<ImageView>(R.id.appNameLogo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                val intent = Intent(this@ResetPasswordActivity, HomePageActivity::class.java)
                intent.putExtra("name", "feeds")
                startActivity(intent)
            }
        })
        findViewById<TextView>(R.id.forgotPassword).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                Navigator.instance.navigateForgotPassword(this@ResetPasswordActivity, "resetpass");
            }
        })

        // The fields are checked in order and only the first empty one gets an error before
        // returning. If all are filled but hitService is false, the tap does nothing and shows no
        // message.
        findViewById<Button>(R.id.continueBtnForgotPassword).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                val currentPassword = findViewById<EditText>(R.id.currentPasswordEdt)
                if (currentPassword.text.isEmpty()) {
                    currentPassword.setError("Not Empty");
                    return
                }

                val newPassword = findViewById<EditText>(R.id.newPasswordEdt)
                if (newPassword.text.isEmpty()) {
                    newPassword.setError("Not Empty");
                    return
                }

                val verifyPassword = findViewById<EditText>(R.id.newVerifyPasswordEdt)
                if (verifyPassword.text.isEmpty()) {
                    verifyPassword.setError("Not Empty");
                    return
                }

                if (hitService) {
                    CommonMethods.hideKeyboard(this@ResetPasswordActivity)
                    // The verify title is set back to cream gold while the request is in flight. A
                    // failed reply turns it green again.
                    findViewById<TextView>(R.id.newVerifyPasswordTitle).setTextColor(getColor(R.color.cream_gold))
                    val service: RestApiService = APIConfig().getApiClientPost()
                    showProgressBar(true)
                    // The bearer token is read from the "device_token" preference. The request
                    // carries the current and new passwords exactly as typed, without trimming.
                    val call = service.updatePassword("Bearer " + CommonMethods.getSavedPreferences(this@ResetPasswordActivity, "device_token", "")!!, UpdatePasswordRequest(currentPassword.text.toString(), newPassword.text.toString()))
                    // This activity is passed as both context and CallBackListener, so the reply
                    // is delivered to callBackFunction under the action "updatePassword".
                    ConnectToRetrofit(this@ResetPasswordActivity, this@ResetPasswordActivity, call, "updatePassword", false)
                }


            }
        })
    }

    /**
     * INVISIBLE hides the spinner but keeps its space in the layout, so the other views do not
     * shift.
     */
    fun showProgressBar(flag: Boolean) {
        val progressBar = findViewById<ProgressBar>(R.id.progress_bar);
        progressBar.visibility = if (flag == true) View.VISIBLE else View.INVISIBLE
    }

    /**
     * The action string is not checked, so every reply is treated as an update-password result.
     * The body is parsed by JSONObject and then mapped by Gson. Only a status of exactly "success"
     * counts as success. Any other status, including a missing one, shows the wrong-password
     * message.
     */
    override fun callBackFunction(result: String, action: String) {
        showProgressBar(false)
        val jsonObject = JSONObject(result)
        val model = Gson().fromJson(jsonObject.toString(), CommonSuccessResponseModel::class.java)
        if (model.status == "success") {
            // The screen finishes after navigating, so back from the success screen does not
            // return here.
            Navigator.instance.navigateResetPasswordSuccess(this@ResetPasswordActivity)
            finish()
        } else {

            // This message stays until the next edit of the current-password field, whose watcher
            // resets the title.
            findViewById<TextView>(R.id.currentPasswordTitle).setText("WRONG PASSWORD. PLEASE TRY AGAIN.")
            findViewById<TextView>(R.id.currentPasswordTitle).setTextColor(getColor(R.color.cream_gold))
            findViewById<TextView>(R.id.newVerifyPasswordTitle).setTextColor(getColor(R.color.musk_green))

            Handler().postDelayed({
            }, 4000)
        }
    }

    /**
     * The count text is set even when the badge is hidden.
     */
    fun setNotificationCount(isVisible: Boolean, value: String) {
        findViewById<TextView>(R.id.tvBadgeCount).setText(value)
        if (isVisible)
            findViewById<RelativeLayout>(R.id.badgCountRl).visibility = View.VISIBLE
        else
            findViewById<RelativeLayout>(R.id.badgCountRl).visibility = View.GONE

    }

    /**
     * Reports RESULT_OK with no data, unlike the bell icon, which also adds a "notification"
     * extra.
     */
    override fun onBackPressed() {
        setResult(RESULT_OK)
        super.onBackPressed()
    }

}
