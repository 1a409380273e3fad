/*
 * Drives the app's account screens end to end under Robolectric through AppHost, checking both
 * what the screens show and what StubServer then holds. Each test launches fresh or signs in, taps
 * and types through the screens, and asserts on the current activity, toasts, shown texts and the
 * saved device token. Two helpers reach past the UI. settingsWith reads the settings endpoint
 * directly with a given token, and mailedTo unwraps the last chooser the app started. The
 * Created-reply tests add paths to the static StubServer.answerCreated set, so that set is shared
 * between tests.
 */
package com.bridenix.wms.jobs

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.bridenix.wms.AppHost
import com.bridenix.wms.R
import com.bridenix.wms.activities.ForgotPasswordActivity
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.activities.NotificationPermissionActivity
import com.bridenix.wms.activities.ResetPasswordActivity
import com.bridenix.wms.activities.ResetPasswordSuccessActivity
import com.bridenix.wms.activities.SaltoConfigureActivity
import com.bridenix.wms.activities.WalkthroughActivity
import com.bridenix.wms.requests.LoginApiClient
import com.bridenix.wms.stubserver.StubServer
import com.bridenix.wms.util.CommonMethods
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL

/** J3 forgotten password, J4 support mail, J5 notification choice, J34 change password, J35 log out. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Runs before every test, so each AppHost below works against the server that AppHost.server
     * prepares.
     */
    @Before
    fun server() {
        AppHost.server()
    }

    /**
     * Reads the device_token preference with an empty default. An empty result is how the log-out
     * and change-password tests see that the app has signed out, and the !! fails the test if the
     * read gives null.
     */
    private fun token(host: AppHost) = CommonMethods.getSavedPreferences(host.app, "device_token", "")!!

    /** GET settings on the stand-in with [token]: the HTTP code and the body. */
    private fun settingsWith(token: String): Pair<Int, String> {
        val c = URL(StubServer.rootUrl + "api/settings").openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", "Bearer $token")
        val code = c.responseCode
        // HttpURLConnection throws from inputStream for error codes, so codes of 400 and above are
        // read from errorStream instead. This lets the log-out test get its 401 as a value.
        return code to (if (code < 400) c.inputStream else c.errorStream).bufferedReader().readText()
    }

    /** The address of the e-mail the app last started (through a chooser). */
    private fun mailedTo(host: AppHost): String {
        // The app opens mail through a chooser, so the last external intent is the chooser and the
        // real SENDTO intent sits in its EXTRA_INTENT.
        val chooser = host.external.last()
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        // For a mailto URI the scheme-specific part is the address itself, which is what the
        // callers compare.
        return mail.data!!.schemeSpecificPart
    }

    /** Signed in, past the notification choice, on Settings through the side navigation. */
    private fun settings(): AppHost {
        val host = AppHost().signIn()
        // Answering the notification choice is the step that leads to the home page, and the
        // assert stops the helper there if it did not.
        host.tap(R.id.yesNotifyMe, 3000)
        assertTrue(host.current is HomePageActivity)
        return host.tap(R.id.settingSideNavigation, 1500)
    }

    /**
     * The screens reuse one button id for Continue, Sent, Try logging in again? and log-out, so
     * tests follow each flow by its label.
     */
    private fun button(host: AppHost) = host.view<TextView>(R.id.continueBtnForgotPassword).text.toString()

    @Test
    fun forgottenPasswordFromSignInSendsTheResetMail() {
        // Reaches the forgot-password screen from the launch screen, through the login button and
        // the forgot-password link.
        val host = AppHost().launch().settle(4000).tap(R.id.loginBtn, 500).tap(R.id.textForgotPassword, 1000)
        assertTrue(host.current is ForgotPasswordActivity)
        host.type(R.id.emailForgotPassword, "alex.tan@example.com").settle(1500)
        host.tap(R.id.continueBtnForgotPassword, 1000)
        // The server's message starts with a space, and the toast keeps it. The button reads Sent
        // at once and changes to its retry label only after the further settle.
        assertEquals(" We have e-mailed your password reset link!", host.toast())
        assertEquals("Sent", button(host))
        host.settle(2500)
        assertEquals("Try logging in again?", button(host))
        host.tap(R.id.continueBtnForgotPassword, 1000)
        assertTrue(host.current is WalkthroughActivity)
    }

    @Test
    fun forgottenPasswordMistakesAndUnknownEmail() {
        val host = AppHost().launch().settle(4000).tap(R.id.loginBtn, 500).tap(R.id.textForgotPassword, 1000)
        // The three mistakes are an empty field, an address with no dot after the @, and an
        // address the server doesn't know. Each gives its own toast.
        host.tap(R.id.continueBtnForgotPassword, 500)
        assertEquals("Please Enter Email Id", host.toast())
        host.type(R.id.emailForgotPassword, "alex.tan@example").settle(1500).tap(R.id.continueBtnForgotPassword, 500)
        assertEquals("Please Enter Valid Email", host.toast())
        host.type(R.id.emailForgotPassword, "nobody@example.com").settle(1500).tap(R.id.continueBtnForgotPassword, 2000)
        assertEquals(" We can't find a user with that e-mail address.", host.toast())
        // After the unknown address the form stays usable, on Continue and with its title still
        // shown.
        assertEquals("Continue", button(host))
        assertTrue(host.texts().contains("Forgot your password?"))
    }

    @Test
    fun forgottenPasswordFromChangePasswordSignsOut() {
        val host = settings().tap(R.id.resetPasswordRl, 1500).tap(R.id.forgotPassword, 1500)
        assertTrue(host.current is ForgotPasswordActivity)
        // Opened from change password, the screen hides the contact-support link that the sign-in
        // path offers.
        assertFalse(host.view<View>(R.id.contactSupport).isShown)
        host.type(R.id.emailForgotPassword, AppHost.USER).settle(1500).tap(R.id.continueBtnForgotPassword, 4000)
        assertEquals(" We have e-mailed your password reset link!", host.toast())
        assertEquals("Try logging in again?", button(host))
        host.tap(R.id.continueBtnForgotPassword, 3000)
        assertTrue(host.current.javaClass.simpleName, host.current is WalkthroughActivity)
        // On this path the retry button also clears the saved token, so the user is signed out and
        // not just shown the walkthrough.
        assertEquals("", token(host))
    }

    @Test
    fun supportMailGoesToTheAddressesTheAppGives() {
        val host = AppHost().launch().settle(4000).tap(R.id.needHelpBtn, 300)
        // Need help on the launch screen and contact support on the forgot-password screen open
        // mail to different addresses.
        assertEquals("members@coworkhub.example", mailedTo(host))
        host.tap(R.id.loginBtn, 500).tap(R.id.textForgotPassword, 1000).tap(R.id.contactSupport, 300)
        assertEquals("support@helpdesk.example", mailedTo(host))
    }

    @Test
    fun notificationChoiceIsKeptAndNotAskedAgain() {
        val host = AppHost().signIn()
        host.tap(R.id.yesNotifyMe, 3000)
        assertTrue(host.current is HomePageActivity)
        // The choice is checked on the server, whose settings for this token report notifications
        // on.
        assertEquals("on", JSONObject(settingsWith(token(host)).second).getJSONObject("data").getString("notification"))
        // A fresh AppHost launched afterwards opens on the home page, so the choice screen is not
        // shown again.
        val again = AppHost().launch().settle(4000)
        assertTrue(again.current.javaClass.simpleName, again.current is HomePageActivity)
    }

    @Test
    fun skippingOnADoorKeySiteLeadsToTheDoorKeySetup() {
        // With this account, skipping notifications leads to the door-key setup screen rather than
        // the home page. The server records off, and a relaunch returns to the same setup screen.
        val host = AppHost().signIn("alex.tan@example.com")
        host.tap(R.id.skipNotificationBtn, 3000)
        assertTrue(host.current.javaClass.simpleName, host.current is SaltoConfigureActivity)
        assertEquals("off", JSONObject(settingsWith(token(host)).second).getJSONObject("data").getString("notification"))
        val again = AppHost().launch().settle(4000)
        assertTrue(again.current.javaClass.simpleName, again.current is SaltoConfigureActivity)
    }

    @Test
    fun changedPasswordIsTheOneThatSignsIn() {
        val host = settings().tap(R.id.resetPasswordRl, 1500)
        host.type(R.id.currentPasswordEdt, AppHost.PASSWORD).type(R.id.newPasswordEdt, "Better@456")
            .type(R.id.newVerifyPasswordEdt, "Better@456").tap(R.id.continueBtnForgotPassword, 2000)
        assertTrue(host.current is ResetPasswordSuccessActivity)
        // The success screen's button and then ll_ok lead back to the sign-in form used below.
        host.settle(5000).tap(R.id.continueBtnForgotPassword, 500).tap(R.id.ll_ok, 3000)
        host.type(R.id.mEmail, AppHost.USER).type(R.id.mPassword, AppHost.PASSWORD).tap(R.id.loginBtnBottomSheet, 4000)
        assertEquals("These credentials do not match our records.", host.toast())
        assertTrue(host.current is WalkthroughActivity)
        host.type(R.id.mPassword, "Better@456").tap(R.id.loginBtnBottomSheet, 4000)
        assertTrue(host.current.javaClass.simpleName, host.current is HomePageActivity)
    }

    @Test
    fun changePasswordMistakesAreCaught() {
        val host = settings().tap(R.id.resetPasswordRl, 1500)
        host.tap(R.id.continueBtnForgotPassword, 500)
        // An empty submit puts the error on the current-password field itself rather than in a
        // toast.
        assertEquals("Not Empty", host.view<TextView>(R.id.currentPasswordEdt).error)
        host.type(R.id.currentPasswordEdt, AppHost.PASSWORD).type(R.id.newPasswordEdt, "weakpass")
        assertTrue(host.texts().contains("SEE PASSWORD REQUIREMENTS BELOW*"))
        // While the new password breaks the rules, the verify field stays disabled and cannot be
        // filled.
        assertFalse(host.view<TextView>(R.id.newVerifyPasswordEdt).isEnabled)
        host.type(R.id.newPasswordEdt, "Better@456").type(R.id.newVerifyPasswordEdt, "Better@457")
        assertTrue(host.texts().contains("PASSWORD DO NOT MATCH"))
        host.tap(R.id.continueBtnForgotPassword, 2000)
        // A mismatched verify keeps the submit from leaving the screen.
        assertTrue(host.current is ResetPasswordActivity)
        // A wrong current password with a matching verify does reach the server. Its refusal is
        // shown in the current-password title, not in a toast.
        host.type(R.id.currentPasswordEdt, "Wrong@1234").type(R.id.newVerifyPasswordEdt, "Better@456")
            .tap(R.id.continueBtnForgotPassword, 2000)
        assertEquals("WRONG PASSWORD. PLEASE TRY AGAIN.", host.view<TextView>(R.id.currentPasswordTitle).text.toString())
        assertTrue(host.current is ResetPasswordActivity)
    }

    @Test
    fun logOutEndsTheSession() {
        val host = settings()
        val old = token(host)
        // On the settings screen this button is log-out. It asks for confirmation first, and ll_ok
        // confirms.
        host.tap(R.id.continueBtnForgotPassword, 500)
        assertTrue(host.texts().contains("Are you sure you want to log out?"))
        host.tap(R.id.ll_ok, 3000)
        assertEquals("You have been logged out.", host.toast())
        assertEquals("", token(host))
        // The old token is now refused by the server too, so log-out ends the session there as
        // well as on the device.
        assertEquals(401, settingsWith(old).first)
        host.settle(3000)
        assertTrue(host.current.javaClass.simpleName, host.current is WalkthroughActivity)
        assertTrue(host.view<View>(R.id.loginBtn).isShown)
    }

    @Test
    fun forgottenPasswordCreatedReplyLeavesTheFormUsableAndAQuickReplyIsNoTimeout() {
        // answerCreated makes StubServer answer this path with Created. The app must not treat
        // that as sent, so the field stays enabled and the button stays on Continue.
        StubServer.answerCreated.add("/api/forgot-password")
        val host = AppHost().launch().settle(4000).tap(R.id.loginBtn, 500).tap(R.id.textForgotPassword, 1000)
        host.type(R.id.emailForgotPassword, "alex.tan@example.com").settle(1500).tap(R.id.continueBtnForgotPassword, 4000)
        assertTrue(host.view<View>(R.id.emailForgotPassword).isEnabled)
        assertEquals("Continue", button(host))
        StubServer.answerCreated.clear()
        host.tap(R.id.continueBtnForgotPassword, 4000)
        assertEquals(" We have e-mailed your password reset link!", host.toast())
        // After the set is cleared, a normal reply is handled, and this quick answer must not
        // leave the timed-out flag set.
        assertEquals(false, LoginApiClient.getInstance().isForgotPasswordRequestTimedOut().value)
    }

    @Test
    fun notificationChoiceCreatedReplyLeavesTheChoiceOpen() {
        val host = AppHost().signIn()
        StubServer.answerCreated.add("/api/settings")
        host.tap(R.id.yesNotifyMe, 4000)
        assertTrue(host.current.javaClass.simpleName, host.current is NotificationPermissionActivity)
        // With a Created reply to the settings call, the app stays on the choice screen and hides
        // its progress bar, so the choice can be made again.
        assertFalse(host.view<View>(R.id.progress_bar).isShown)
    }

    @Test
    fun aNewPasswordChangedAfterItsVerifyIsNotSent() {
        val host = settings().tap(R.id.resetPasswordRl, 1500)
        host.type(R.id.currentPasswordEdt, AppHost.PASSWORD).type(R.id.newPasswordEdt, "Better@456")
            .type(R.id.newVerifyPasswordEdt, "Better@456").type(R.id.newPasswordEdt, "Better@789")
        assertTrue(host.texts().contains("PASSWORD DO NOT MATCH"))
        host.tap(R.id.continueBtnForgotPassword, 2000)
        assertTrue(host.current.javaClass.simpleName, host.current is ResetPasswordActivity)
    }

    @Test
    fun forgottenPasswordThatTimesOutShowsTheFormAgain() {
        val host = AppHost().launch().settle(4000).tap(R.id.loginBtn, 500).tap(R.id.textForgotPassword, 1000)
        host.type(R.id.emailForgotPassword, "alex.tan@example.com").settle(1500)
        synchronized(AppHost.store()) {   // no answer comes in time
            host.tap(R.id.continueBtnForgotPassword, 4500)
            // The texts are passed as the failure message, so a failure shows what the screen
            // held. Both checks run inside the lock, before any held reply could be handled.
            assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Forgot your password?", "Continue")))
            assertFalse(host.texts().toString(), host.texts().contains("It's on its way!"))
        }
    }
}
