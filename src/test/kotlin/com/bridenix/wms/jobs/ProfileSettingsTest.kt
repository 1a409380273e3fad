package com.bridenix.wms.jobs

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.bridenix.wms.AppHost
import com.bridenix.wms.R
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.fragment.PrivacyPolicyTermsConditionFragment
import com.bridenix.wms.fragment.SettingFragment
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

@RunWith(RobolectricTestRunner::class)
class ProfileSettingsTest {
    private lateinit var root: String

    @Before
    fun server() {
        root = AppHost.server()
    }

    /** Launcher → walkthrough → sign-in (maya.lim, whose key is set up) → notifications "Yes" → home. */
    private fun home(): AppHost =
        AppHost().home().until { CommonMethods.getSavedPreferences(app, "website", "")!!.isNotEmpty() }

    private fun settings(host: AppHost): AppHost =
        host.tap(R.id.settingSideNavigation, 1000).until { fragment("settingRooms") is SettingFragment }

    private fun AppHost.fragment(tag: String) =
        (current as HomePageActivity).supportFragmentManager.findFragmentByTag(tag)?.takeIf { it.isVisible }

    private fun switchedOn(host: AppHost, id: Int) = host.view<ImageView>(id).drawable.constantState ==
        AppCompatResources.getDrawable(host.current, R.drawable.open_switch)!!.constantState

    /** The user's settings as the server holds them. */
    private fun serverSettings(host: AppHost): JSONObject {
        val connection = URL(root + "api/settings").openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "Bearer " + CommonMethods.getSavedPreferences(host.app, "device_token", ""))
        return JSONObject(connection.inputStream.reader().readText()).getJSONObject("data")
    }

    /** A tap on the link part of a text (its ClickableSpan). */
    private fun tapLink(host: AppHost, id: Int): AppHost {
        val text = host.view<TextView>(id)
        (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java).single().onClick(text)
        return host.settle(500)
    }

    @Test
    fun profileShowsTheNameAndEmailFromTheServer() {
        val host = home().tap(R.id.profileSideNavigation, 1000).until { view<TextView>(R.id.email).text.isNotEmpty() }
        assertEquals("Maya", host.view<TextView>(R.id.firstName).text.toString())
        assertEquals("Lim", host.view<TextView>(R.id.lastName).text.toString())
        assertEquals("maya.lim@example.com", host.view<TextView>(R.id.email).text.toString())
    }

    @Test
    fun aNotificationSwitchTurnsOffOnTheServerAndStaysOff() {
        val host = settings(home())
        assertTrue(switchedOn(host, R.id.eventSwitchImg))
        assertTrue(switchedOn(host, R.id.meetingSwitchImg))
        host.tap(R.id.eventSwitchImg, 500).until { toast() == "Settings updated successfully." }
        assertEquals("Settings updated successfully.", host.toast())
        assertEquals("off", serverSettings(host).getString("event_notification"))
        assertEquals("on", serverSettings(host).getString("meeting_notification"))
        // Away to the profile and back.
        host.tap(R.id.profileSideNavigation, 1000)
        settings(host)
        assertFalse(switchedOn(host, R.id.eventSwitchImg))
        assertTrue(switchedOn(host, R.id.meetingSwitchImg))
        // The meeting switch goes to the server under its own name, and a second tap turns it back on.
        host.tap(R.id.meetingSwitchImg, 500).until { serverSettings(this).getString("meeting_notification") == "off" }
        assertEquals("off", serverSettings(host).getString("meeting_notification"))
        host.tap(R.id.meetingSwitchImg, 500).until { serverSettings(this).getString("meeting_notification") == "on" }
        assertEquals("on", serverSettings(host).getString("meeting_notification"))
        assertTrue(switchedOn(host, R.id.meetingSwitchImg))
    }

    @Test
    fun privacyPolicyAndTermsShowTheirPages() {
        val host = settings(home())
        host.tap(R.id.privacyPolicyRl, 1000).until { fragment("privacy") != null && view<TextView>(R.id.privacyPolicyTitle).text.isNotEmpty() }
        assertTrue(host.fragment("privacy") is PrivacyPolicyTermsConditionFragment)
        assertEquals("Privacy Policy", host.view<TextView>(R.id.privacyPolicyTitle).text.toString())
        assertEquals("Last updated on 01 Feb 2024", host.view<TextView>(R.id.privacyPolicyMsg).text.toString())
        assertTrue(host.view<TextView>(R.id.privacyPolicyDetails).text.startsWith("We collect your name, e-mail"))
        settings(host).tap(R.id.tncRl, 1000).until { fragment("tnc") != null && view<TextView>(R.id.privacyPolicyTitle).text.isNotEmpty() }
        assertEquals("Terms and Conditions", host.view<TextView>(R.id.privacyPolicyTitle).text.toString())
        assertEquals("Last updated on 01 Feb 2024", host.view<TextView>(R.id.privacyPolicyMsg).text.toString())
        assertTrue(host.view<TextView>(R.id.privacyPolicyDetails).text.startsWith("Membership is personal"))
    }

    @Test
    fun websiteAndPortalLinksOpenTheServersAddresses() {
        val host = settings(home())
        tapLink(host, R.id.website)
        tapLink(host, R.id.portal)
        assertEquals(listOf("https://www.coworkhub.example", "https://members.coworkhub.example"),
            host.external.filter { it.action == Intent.ACTION_VIEW }.map { it.data.toString() })
    }
}
