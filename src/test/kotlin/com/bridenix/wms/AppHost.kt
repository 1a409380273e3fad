package com.bridenix.wms

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.bridenix.wms.stubserver.StubServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The host's part under Robolectric: starts the server stand-in, points the app's settings at it,
 * launches activities as the system would (following each startActivity of the app), lets the
 * app run, and reads back what the screen shows.
 */
class AppHost {
    val app: android.app.Application = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<out Activity>>()
    /** Intents the app started that leave it (browser, e-mail, share, dialer...). */
    val external = ArrayList<Intent>()

    val current: Activity get() = stack.last().get()
    /** The controller of the screen on top, as the system holds it (for pause, resume and recreation). */
    val controller: ActivityController<out Activity> get() = stack.last()

    /** Launches the manifest's launcher activity as a tap on the icon does. */
    fun launch(): AppHost {
        while (shadowOf(app).nextStartedActivity != null) Unit   // what an earlier run left started
        return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    fun start(intent: Intent): AppHost {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val controller = Robolectric.buildActivity(cls, intent).create()
        // As on Android, an activity that finishes in onCreate is not started.
        if (!controller.get().isFinishing) controller.start().postCreate(null).resume().visible()
        stack.add(controller)
        return this
    }

    /** Lets the app run for about [millis] of its time, following the screens it opens. */
    fun settle(millis: Long = 3000): AppHost {
        var left = millis
        while (left > 0) {
            Thread.sleep(STEP)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP))
            left -= STEP
            follow()
        }
        shadowOf(Looper.getMainLooper()).idle()
        follow()
        return this
    }

    /** Lets the app run in short steps until [done] holds (or about [millis] have passed). */
    fun until(millis: Long = 20000, done: AppHost.() -> Boolean): AppHost {
        var left = millis
        while (!done() && left > 0) { settle(250); left -= 250 }
        return this
    }

    private fun follow() {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            val name = intent.component?.className
            if (name == null || !name.startsWith("com.bridenix.wms")) {
                if (name == null) external.add(intent)
                continue
            }
            shadowOf(Looper.getMainLooper()).idle()
            // one that finished in onCreate was never started, so it is not paused either
            stack.lastOrNull()?.takeIf { (it.get() as LifecycleOwner).lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) }?.pause()?.stop()
            start(intent)
        }
        val top = stack.last()
        for (c in stack.filter { it.get().isFinishing }) {
            if (stack.size == 1) break
            stack.remove(c)
            c.destroy()
        }
        if (stack.last() !== top) stack.last().restart().resume()
    }

    inline fun <reified T : View> view(id: Int): T =
        (dialogView()?.findViewById<T>(id)) ?: current.findViewById<T>(id)
            ?: throw AssertionError("no view ${app.resources.getResourceEntryName(id)} on ${current.javaClass.simpleName}")

    fun dialogView(): View? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView

    fun type(id: Int, text: String): AppHost { view<TextView>(id).text = text; return this }

    fun tap(id: Int, settleMillis: Long = 1500): AppHost {
        val v = view<View>(id)
        if (!v.performClick()) v.callOnClick()
        return settle(settleMillis)
    }

    /** The texts a user sees on the current screen (and a dialog over it), top to bottom. */
    fun texts(): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString().trim())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(current.window.decorView)
        dialogView()?.let { walk(it) }
        return out
    }

    fun screenshot(name: String): File {
        val root = current.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { d ->
            val canvas = Canvas(bitmap)
            canvas.translate(((root.width - d.width) / 2).toFloat(), ((root.height - d.height) / 2).toFloat())
            d.draw(canvas)
        }
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** The last toast's text, or "". */
    fun toast(): String = org.robolectric.shadows.ShadowToast.getTextOfLatestToast() ?: ""

    /**
     * From the launcher: the walkthrough's Login, the sign-in form, then on to the screen after it,
     * waiting for each screen (the machine may be slow).
     */
    fun signIn(email: String = USER, password: String = PASSWORD): AppHost {
        launch().until { current is com.bridenix.wms.activities.WalkthroughActivity }
        tap(R.id.loginBtn, 500).type(R.id.mEmail, email).type(R.id.mPassword, password)
        return tap(R.id.loginBtnBottomSheet, 1000).until(4000) { current is com.bridenix.wms.activities.NotificationPermissionActivity }
    }

    /** [signIn], "yes" to notifications and, for a member whose door key is not set up, "skip" on that screen: the home feed. */
    fun home(email: String = USER): AppHost {
        signIn(email).tap(R.id.yesNotifyMe, 1000).until { current is com.bridenix.wms.activities.SaltoConfigureActivity || feedSize() > 0 }
        if (current is com.bridenix.wms.activities.SaltoConfigureActivity) tap(R.id.skipSaltoTokenBtn, 1000)
        return until { feedSize() > 0 }
    }

    /** The one fragment of type [T] on the current screen. */
    inline fun <reified T> fragment(): T =
        (current as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments.filterIsInstance<T>().single()

    /** How many rows the list [id] on the current screen holds (0 while it is not there). */
    fun listSize(id: Int) = current.findViewById<androidx.recyclerview.widget.RecyclerView>(id)?.adapter?.itemCount ?: 0

    fun feedSize() = listSize(R.id.feedsAnnouncementRv)

    companion object {
        const val USER = "maya.lim@example.com"
        const val PASSWORD = "Welcome@123"

        const val STEP = 25L

        /** Starts the stand-in once per JVM, points the app's settings at it, and resets its data. */
        fun server(): String {
            // On a phone Retrofit hands its replies to the main thread; it knows a phone by this VM name.
            val vm = System.getProperty("java.vm.name")
            System.setProperty("java.vm.name", "Dalvik")
            try { retrofit2.Retrofit.Builder() } finally { System.setProperty("java.vm.name", vm) }
            val root = StubServer.start()
            System.setProperty("wms.api.url", root + "api/")
            System.setProperty("wms.clay.url", root)
            System.setProperty("wms.clay.identity.url", root)
            System.setProperty("wms.freshdesk.url", root + "freshdesk/tickets")
            StubServer.reset()
            freshProcess()
            // The first call of a JVM loads the HTTP stack; the splash gives the server only 3 s.
            com.bridenix.wms.requests.ServiceGeneratorArcc.apiService.getPageContent()!!.execute()
            return root
        }

        /** The stand-in server's live store; while a test holds its lock, the server's replies wait. */
        fun store(): Any = StubServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(StubServer)!!

        /** The stand-in server's live data, to change before the app reads it. */
        fun seed() = store().let { it.javaClass.getDeclaredField("seed").apply { isAccessible = true }.get(it) as com.bridenix.wms.stubserver.StubSeed }

        /** Robolectric keeps static state between tests: drop the app's shared repositories and clients, as a new process would. */
        private fun freshProcess() {
            for (name in listOf("repository.ForgotPasswordRepository", "repository.LandingScreenRepository",
                    "repository.LoginRepository", "repository.NotificationSettingRepository", "repository.SplashRepository",
                    "requests.LandingScreenApiClient", "requests.LoginApiClient", "requests.NotificationSettingApiClient",
                    "requests.WalkthroughApiClient")) {
                val field = Class.forName("com.bridenix.wms.$name").declaredFields.firstOrNull { it.name == "instances" } ?: continue
                field.isAccessible = true
                field.set(null, null)
            }
        }
    }
}
