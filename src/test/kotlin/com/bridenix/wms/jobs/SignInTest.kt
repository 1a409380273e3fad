package com.bridenix.wms.jobs

import android.content.Intent
import com.bridenix.wms.AppHost
import com.bridenix.wms.R
import com.bridenix.wms.activities.NotificationPermissionActivity
import com.bridenix.wms.activities.WalkthroughActivity
import com.bridenix.wms.util.CommonMethods
import android.view.MotionEvent
import android.view.View
import com.bridenix.wms.requests.WalkthroughApiClient
import com.bridenix.wms.stubserver.StubServer
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @Before
    fun server() {
        AppHost.server()
    }

    @Test
    fun walkthroughShowsTheServersPages() {
        val host = AppHost().launch().settle(4000)
        assertTrue(host.current is WalkthroughActivity)
        assertTrue(host.texts().toString(), host.texts().any { it.startsWith("Book meeting rooms") })
        val page = host.view<ViewPager>(R.id.walkthroughPage).currentItem
        host.settle(6200)
        val turned = host.view<ViewPager>(R.id.walkthroughPage).currentItem
        assertNotEquals(page, turned)
        assertNotEquals(android.R.color.transparent, host.current.window.statusBarColor)
        val held = (host.current as WalkthroughActivity).supportFragmentManager.fragments.first().requireView()
        held.performLongClick()
        host.settle(6200)
        assertEquals(turned, host.view<ViewPager>(R.id.walkthroughPage).currentItem)
        held.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        host.settle(6200)
        assertNotEquals(turned, host.view<ViewPager>(R.id.walkthroughPage).currentItem)
    }

    @Test
    fun seededUserSignsInAndIsAskedAboutNotifications() {
        val host = AppHost().signIn()
        assertTrue(host.current.javaClass.simpleName, host.current is NotificationPermissionActivity)
        assertTrue(CommonMethods.getSavedPreferences(host.app, "device_token", "")!!.isNotEmpty())
        val again = AppHost().launch().settle(4000)
        assertTrue(again.current.javaClass.simpleName, again.current is NotificationPermissionActivity)
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val host = AppHost().signIn(password = "nope")
        assertTrue(host.current is WalkthroughActivity)
        assertEquals("", CommonMethods.getSavedPreferences(host.app, "device_token", ""))
        assertEquals("These credentials do not match our records.", host.toast())
    }

    @Test
    fun signInMistakesAreCaught() {
        val host = AppHost().launch().settle(4000).tap(R.id.loginBtn, 500)
        host.tap(R.id.loginBtnBottomSheet, 500)
        assertEquals("Please Enter Email Id", host.toast())
        host.type(R.id.mEmail, "maya.lim@").tap(R.id.loginBtnBottomSheet, 500)
        assertEquals("Please Enter Valid Email", host.toast())
        host.type(R.id.mEmail, AppHost.USER).tap(R.id.loginBtnBottomSheet, 500)
        assertEquals("Please Enter Password", host.toast())
        host.settle(3000)
        assertTrue(host.current is WalkthroughActivity)
        assertEquals("", CommonMethods.getSavedPreferences(host.app, "device_token", ""))
    }

    @Test
    fun walkthroughReplyIsNoTimeoutAndACreatedSignInReplyLeavesTheFormUsable() {
        AppHost().launch().settle(4000)
        // The second start's fetch, in a warm process, is answered well within the 3 s.
        val host = AppHost().launch().settle(4000)
        assertEquals(false, WalkthroughApiClient.getInstance()!!.isWalkthroughRequestTimedOut().value)
        StubServer.answerCreated.add("/api/login")
        host.tap(R.id.loginBtn, 500).type(R.id.mEmail, AppHost.USER).type(R.id.mPassword, AppHost.PASSWORD)
        host.tap(R.id.loginBtnBottomSheet, 4000)
        assertTrue(host.current is WalkthroughActivity)
        assertTrue(host.view<View>(R.id.loginBtnBottomSheet).isShown)
        assertEquals("", CommonMethods.getSavedPreferences(host.app, "device_token", ""))
    }

    @Test
    fun walkthroughWithoutPagesStillSignsIn() {
        val host = AppHost()
        host.start(Intent(host.app, WalkthroughActivity::class.java)).settle(1000)
        host.tap(R.id.loginBtn, 500).type(R.id.mEmail, AppHost.USER).type(R.id.mPassword, AppHost.PASSWORD)
        host.tap(R.id.loginBtnBottomSheet, 1000).until(4000) { current is NotificationPermissionActivity }
        assertTrue(host.current.javaClass.simpleName, host.current is NotificationPermissionActivity)
    }
}
