package com.bridenix.wms.jobs

import com.bridenix.wms.AppHost
import com.bridenix.wms.R
import com.bridenix.wms.activities.NotificationPermissionActivity
import com.bridenix.wms.activities.WalkthroughActivity
import com.bridenix.wms.util.CommonMethods
import org.junit.Assert.assertEquals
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
    }

    @Test
    fun seededUserSignsInAndIsAskedAboutNotifications() {
        val host = AppHost().signIn()
        assertTrue(host.current.javaClass.simpleName, host.current is NotificationPermissionActivity)
        assertTrue(CommonMethods.getSavedPreferences(host.app, "device_token", "")!!.isNotEmpty())
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val host = AppHost().signIn(password = "nope")
        assertTrue(host.current is WalkthroughActivity)
        assertEquals("", CommonMethods.getSavedPreferences(host.app, "device_token", ""))
        assertTrue(host.toast(), host.toast().isNotEmpty())
    }
}
