/*
 * Robolectric tests of the door-access flows against the stub server. They cover setting up the
 * lock key through the provider's authorize page, skipping that setup, and opening the door with
 * Bluetooth on or off. They also cover the site list, a refused code, and restoring the home
 * screen after the system rebuilds it. Each test drives the app through AppHost, then checks
 * screens, toasts and saved preferences. Two helpers go to the server directly: serverKey logs in
 * to read the key the server holds, and serverLogs reads the store's private log list by
 * reflection. signInAtProvider replays the provider's redirect so that the callback reaches the
 * app the way the system would route it.
 */
package com.bridenix.wms.jobs

import android.view.WindowManager
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bridenix.wms.AppHost
import com.bridenix.wms.R
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.activities.MapActivity
import com.bridenix.wms.activities.NotificationPermissionActivity
import com.bridenix.wms.activities.SaltoConfigureActivity
import com.bridenix.wms.fragment.DoorAccessFragment
import com.bridenix.wms.fragment.FeedsAnnouncementFragment
import com.bridenix.wms.util.CommonMethods
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class DoorAccessTest {
    /**
     * Base address of the stub server. Paths such as "connect/authorize" and "api/login" are
     * appended with no separator, so this value carries its own trailing slash.
     */
    private lateinit var root: String

    @Before
    fun server() {
        // Set before every test, because signInAtProvider and serverKey both build their addresses
        // from it.
        root = AppHost.server()
    }

    /** Launcher → walkthrough → sign-in → the notification choice "Yes" → the screen it leads to. */
    private fun signedIn(email: String = AppHost.USER): AppHost =
        AppHost().signIn(email).tap(R.id.yesNotifyMe, 1000).until { current !is NotificationPermissionActivity }

    /** The browser at the provider's sign-in page: it redirects, and the system hands the address to the app as its manifest routes it. */
    private fun signInAtProvider(host: AppHost): AppHost {
        // Takes the latest VIEW intent the app sent outside itself, which must be the provider's
        // authorize page on the same server.
        val page = host.external.last { it.action == Intent.ACTION_VIEW }.data.toString()
        assertTrue(page, page.startsWith(root + "connect/authorize"))
        val connection = URL(page).openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header, the app's callback address, is read
        // instead of fetched.
        connection.instanceFollowRedirects = false
        // BROWSABLE is added as a browser would add it, so only activities whose manifest filters
        // accept browsable links can match.
        val back = Intent(Intent.ACTION_VIEW, Uri.parse(connection.getHeaderField("Location")!!))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        // single() fails the test when no activity, or more than one, answers the callback
        // address.
        val target = host.app.packageManager.queryIntentActivities(back, 0).single().activityInfo
        // Setting the explicit class makes start launch exactly the activity the manifest matched.
        return host.start(back.setClassName(target.packageName, target.name)).settle(3000)
    }

    /**
     * Returns null when the home screen holds no fragment tagged "dooraccess"; the first cast
     * throws if the current screen is not HomePageActivity.
     */
    private fun doorAccess(host: AppHost) =
        (host.current as HomePageActivity).supportFragmentManager.findFragmentByTag("dooraccess") as DoorAccessFragment?

    private fun feedShows(host: AppHost) = (host.current as? HomePageActivity)?.supportFragmentManager
        ?.findFragmentByTag("feeds").let { it is FeedsAnnouncementFragment && it.isVisible }

    /** The mobile key the server holds for the user, as a new sign-in hands it out. */
    private fun serverKey(email: String): String {
        // Posts a fresh login with the shared test password and reads data.mobile_key from the
        // reply. An empty string means the server holds no key for that user, which is what the
        // skip test expects.
        val connection = URL(root + "api/login").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(JSONObject().put("email", email).put("password", AppHost.PASSWORD).toString().toByteArray()) }
        return JSONObject(connection.inputStream.reader().readText()).getJSONObject("data").getString("mobile_key")
    }

    /** The door-opening logs the server received (`clay-response-log`); no endpoint reads them back. */
    @Suppress("UNCHECKED_CAST")
    private fun serverLogs(): List<String> {
        val store = AppHost.store()
        // Reflection on the private field clayLogs; each entry is a map whose "response_text"
        // value is kept. Renaming that field breaks this helper.
        val logs = store.javaClass.getDeclaredField("clayLogs").apply { isAccessible = true }.get(store) as List<Map<String, Any?>>
        return logs.map { it["response_text"].toString() }
    }

    @Test
    fun newSiteMemberSetsUpTheDoorKeyThroughTheProvider() {
        val host = signedIn("alex.tan@example.com")
        // For this user, the notification choice leads to the key setup screen instead of home.
        assertTrue(host.current.javaClass.simpleName, host.current is SaltoConfigureActivity)
        // Agreeing to proceed sends the provider page out of the app, where signInAtProvider finds
        // it in host.external.
        host.tap(R.id.yesProceed, 500)
        signInAtProvider(host).until { current is HomePageActivity }
        assertTrue(host.current.javaClass.simpleName, host.current is HomePageActivity)
        val key = CommonMethods.getSavedPreferences(host.app, "m_lock_key", "")!!
        assertTrue(key.isNotEmpty())
        // The saved key must equal the one the server now hands out, so the app stored what the
        // server issued.
        assertEquals(key, serverKey("alex.tan@example.com"))
    }

    @Test
    fun skippingTheKeySetupGoesHomeWithoutAKey() {
        val host = signedIn("alex.tan@example.com").tap(R.id.skipSaltoTokenBtn, 1000).until { current is HomePageActivity }
        assertTrue(host.current.javaClass.simpleName, host.current is HomePageActivity)
        // Skipping must open no outside page and must leave both the saved preference and the
        // server's key empty.
        assertTrue(host.external.isEmpty())
        assertEquals("", CommonMethods.getSavedPreferences(host.app, "m_lock_key", ""))
        assertEquals("", serverKey("alex.tan@example.com"))
    }

    @Test
    fun storedKeyOpensTheDoorAndTheAttemptIsLogged() {
        // Bluetooth is enabled on the shadow adapter so that the lock can report success.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // The wait needs both the toast and the feed fragment visible again, so the check runs
        // after the app returns to the feed.
        val host = signedIn().tap(R.id.doorAccessBottomLl, 1000).until { toast() == "Door SuccessFully Unlocked" && feedShows(this) }
        assertEquals("Door SuccessFully Unlocked", host.toast())
        assertTrue(feedShows(host))
        // A success entry must reach the server log, matched by the substring "Success(".
        assertTrue(serverLogs().toString(), serverLogs().any { it.contains("Success(") })
    }

    @Test
    fun doorAccessListsTheKeysSitesAndALockFailureShowsItsMessage() {
        // Robolectric's Bluetooth adapter starts disabled: the lock answers 405.
        val host = signedIn().tap(R.id.doorAccessBottomLl, 1000).until { toast().isNotEmpty() && toast() != "Settings updated successfully." }
        // The wait above skips the settings toast, so the first other toast has to be the
        // Bluetooth message.
        assertEquals("Please Enable Bluetooth", host.toast())
        assertTrue(doorAccess(host)!!.isVisible)
        assertEquals("Active", host.view<TextView>(R.id.tvSetStatus).text.toString())
        val texts = host.texts()
        // The site's name, address and building come from the seeded server data for the default
        // user.
        assertTrue(texts.toString(), texts.containsAll(listOf("Raffles Place", "80 Raffles Place, Singapore 048624", "OMB")))
        // A failure is posted to the server as well, with the Bluetooth reason inside the text.
        assertTrue(serverLogs().toString(), serverLogs().any { it.contains("Failed(") && it.contains("Bluetooth is off") })
    }

    @Test
    fun withoutAKeyDoorAccessSetsOneUpThroughTheProviderAndOpens() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val host = signedIn("alex.tan@example.com").tap(R.id.skipSaltoTokenBtn, 1000).until { current is HomePageActivity }
        // With no saved key, tapping door access goes to the provider first; the wait ends once an
        // outside intent is recorded.
        host.tap(R.id.doorAccessBottomLl, 1000).until { external.isNotEmpty() }
        // After the callback, one pass both saves the key and opens the door.
        signInAtProvider(host).until { toast() == "Door SuccessFully Unlocked" }
        assertEquals("Door SuccessFully Unlocked", host.toast())
        val key = CommonMethods.getSavedPreferences(host.app, "m_lock_key", "")!!
        assertTrue(key.isNotEmpty())
        assertEquals(key, serverKey("alex.tan@example.com"))
    }

    @Test
    fun aSiteRowOpensTheMapAtItsCoordinates() {
        val host = signedIn().tap(R.id.doorAccessBottomLl, 1000).until { toast() == "Please Enable Bluetooth" }
        val rows = host.view<RecyclerView>(R.id.accessRightRv)
        // The list is measured and laid out by hand, 1080 wide and at most 1920 tall, so that row
        // 0 is bound before it is looked up.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        rows.layout(0, 0, 1080, rows.measuredHeight)
        val row = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Raffles Place", row.findViewById<TextView>(R.id.tvSiteName).text.toString())
        row.performClick()
        // The map itself needs Play services (onMapReady never comes here): the screen the app starts is checked.
        val map = shadowOf(host.app).peekNextStartedActivity()
        // Only the started intent is checked: its class, plus the coordinates that travel as
        // string extras "lat" and "long" and are compared as exact text.
        assertEquals(MapActivity::class.java.name, map.component!!.className)
        assertEquals("1.2840", map.getStringExtra("lat"))
        assertEquals("103.8515", map.getStringExtra("long"))
    }

    @Test
    fun doorAccessIsRestoredWhenTheSystemRecreatesTheScreen() {
        val host = signedIn().tap(R.id.doorAccessBottomLl, 1000).until { toast() == "Please Enable Bluetooth" }
        // recreate() takes the path of a configuration change; after settling, the "dooraccess"
        // fragment must be back on the new home screen.
        host.controller.recreate()
        host.settle(2000)
        assertTrue(host.current is HomePageActivity)
        assertTrue(doorAccess(host) != null)
    }

    @Test
    fun aRefusedProviderCodeLeavesTheKeySetupUsable() {
        val host = signedIn("alex.tan@example.com")
        assertTrue(host.current.javaClass.simpleName, host.current is SaltoConfigureActivity)
        // the key setup opened with a code, then once more with the same code (the provider takes a code once)
        CommonMethods.savePreferences(host.app, "authorize_code", "once")
        // The first start uses the saved code and goes on to home.
        host.start(Intent(host.app, SaltoConfigureActivity::class.java)).until { current is HomePageActivity }
        CommonMethods.savePreferences(host.app, "authorize_code", "once")
        // The second start reuses the same code and is refused. The screen must stay on the key
        // setup, with no dialog open.
        host.start(Intent(host.app, SaltoConfigureActivity::class.java)).settle(3000)
        assertTrue(host.current.javaClass.simpleName, host.current is SaltoConfigureActivity)
        assertTrue(host.dialogView() == null)
        // The FLAG_NOT_TOUCHABLE bit must be clear, so that touches still reach the screen after
        // the refusal.
        assertEquals(0, host.current.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    @Test
    fun aDoorCodeArrivingWhileHomeIsStoppedOpensDoorAccessOnReturn() {
        val host = signedIn()
        assertTrue(host.current.javaClass.simpleName, host.current is HomePageActivity)
        // A pending code is saved before a second home screen is built, so that this screen sees
        // the code during its stop and restart.
        CommonMethods.savePreferences(host.app, "authorize_code", "expired")
        // A separate controller drives this HomePageActivity through pause, stop and state save,
        // as when the user leaves the app.
        val home = org.robolectric.Robolectric.buildActivity(HomePageActivity::class.java).setup()
        home.pause().stop().saveInstanceState(android.os.Bundle())
        host.settle(1500)   // the app goes to the background within the second
        // On restart and resume, the pending code must bring up the door-access fragment in this
        // same instance.
        home.restart().resume()
        host.settle(1500)
        assertTrue(home.get().supportFragmentManager.findFragmentByTag("dooraccess") != null)
    }
}
