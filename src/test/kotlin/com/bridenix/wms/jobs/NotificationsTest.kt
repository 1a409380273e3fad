package com.bridenix.wms.jobs

import org.junit.Assert.assertNotEquals
import com.bridenix.wms.util.CommonMethods
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bridenix.wms.AppHost
import com.bridenix.wms.R
import com.bridenix.wms.activities.FeedDetailShowImageActivity
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.activities.InviteNotificationDetailActivity
import com.bridenix.wms.activities.NotificationDetailActivity
import com.bridenix.wms.fragment.FeedDetailFragment
import com.bridenix.wms.fragment.NotificationListFragment
import com.bridenix.wms.models.FeedPostModels.Image
import com.bridenix.wms.util.MyFirebaseMessagingService
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    @Before
    fun server() {
        AppHost.server()
    }

    private fun AppHost.openList() = tap(R.id.bellIcon, 500).until { listSize(R.id.notificationRv) > 0 }

    private fun AppHost.shown(): Fragment? = (current as FragmentActivity).supportFragmentManager.findFragmentById(R.id.frame)

    /** Row [i] of the notification list, scrolled into view and bound. */
    private fun AppHost.row(i: Int): View {
        val rv = view<RecyclerView>(R.id.notificationRv)
        rv.scrollToPosition(i)
        settle(200)
        return rv.findViewHolderForAdapterPosition(i)?.itemView ?: throw AssertionError("no row $i of ${rv.adapter?.itemCount}")
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun AppHost.badge() = view<TextView>(R.id.tvBadgeCount).text.toString()

    @Test
    fun bellListsNotificationsAndOpeningOneMarksItRead() {
        val host = AppHost().home("alex.tan@example.com")
        assertEquals("2", host.badge())
        host.openList()
        assertTrue(host.shown()?.javaClass?.simpleName, host.shown() is NotificationListFragment)
        val list = host.view<RecyclerView>(R.id.notificationRv)
        assertEquals(5, list.adapter!!.itemCount)
        assertEquals("Holiday opening hours", host.row(1).text(R.id.titleNotification))
        assertTrue(host.row(1).findViewById<View>(R.id.readUnreadDot).isShown)
        assertFalse(host.row(2).findViewById<View>(R.id.readUnreadDot).isShown)
        list.scrollBy(0, 100000)
        host.until { listSize(R.id.notificationRv) > 5 }
        assertEquals("Members' mixer", host.row(5).text(R.id.titleNotification))

        host.row(1).performClick()
        host.until { current is NotificationDetailActivity && texts().contains("Holiday opening hours") }
        assertTrue(host.current.javaClass.simpleName, host.current is NotificationDetailActivity)
        val texts = host.texts()
        assertTrue(texts.toString(), texts.contains("Holiday opening hours"))
        assertTrue(texts.toString(), texts.contains("All sites close at 6 PM on the eve of the public holiday."))
        assertTrue(texts.toString(), texts.contains("Posted by CoworkHub at 2024-06-01 09:00:00"))
        host.tap(R.id.hamburger, 1000)
        assertTrue(host.current is HomePageActivity)
        assertEquals("1", host.badge())

        // the server holds it read: a fresh list from the feed shows it without the dot
        host.tap(R.id.appNameLogo, 500).until { feedSize() > 0 }.openList()
        assertFalse(host.row(1).findViewById<View>(R.id.readUnreadDot).isShown)
        assertEquals("1", host.badge())

        host.row(0).performClick()
        host.settle(2000)
        assertTrue(host.current.javaClass.simpleName, host.current is InviteNotificationDetailActivity)
        assertTrue(host.texts().toString(), host.texts().contains("Quarterly planning"))
    }

    @Test
    fun aFeedPostNotificationOpensThePost() {
        val host = AppHost().home("alex.tan@example.com").openList()
        val row = host.row(3)
        assertEquals("New post: the Level 12 pantry reopens", row.text(R.id.titleNotification))
        row.performClick()
        host.until { current.findViewById<ViewPager>(R.id.feedImagesViewPager)?.adapter != null }
        val post = host.shown()
        assertTrue(post?.javaClass?.simpleName, post is FeedDetailFragment)
        assertEquals(post, (host.current as FragmentActivity).supportFragmentManager.findFragmentByTag("feedpostdetail"))
        val texts = host.texts()
        assertTrue(texts.toString(), texts.any { it.startsWith("The Level 12 pantry at OMB reopens on Monday") })
        assertTrue(texts.toString(), texts.containsAll(listOf("Announcements", "2 days ago")))
        val pager = host.view<ViewPager>(R.id.feedImagesViewPager)
        assertEquals(2, pager.adapter!!.count)
        pager.setCurrentItem(1, false)
        host.settle(500)
        val page = (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == pager.scrollX }
        page.findViewById<View>(R.id.feedImageView).performClick()
        host.settle(1000)
        assertTrue(host.current.javaClass.simpleName, host.current is FeedDetailShowImageActivity)
        assertTrue(host.current.intent.getParcelableExtra<Image>("modelsend")!!.image.endsWith("images/feed-pantry-2.png"))
    }

    @Test
    fun pushMessagePostsANotificationUpdatesTheBellAndOpensTheList() {
        val host = AppHost().home()
        assertEquals("1", host.badge())
        val message = Intent(host.app, MyFirebaseMessagingService::class.java)
            .putExtra("from", "1234").putExtra("title", "Room &amp; desk update")
            .putExtra("body", "<b>Quarterly planning</b> moved to 11 AM").putExtra("badge", "3")
        Robolectric.buildService(MyFirebaseMessagingService::class.java, message).create().startCommand(0, 1)
        host.settle(500)
        val posted = shadowOf(host.app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(1, posted.size)
        assertEquals("Room & desk update", posted[0].extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Quarterly planning moved to 11 AM", posted[0].extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("3", host.badge())

        posted[0].contentIntent.send()
        host.settle(1000).until { listSize(R.id.notificationRv) > 0 }
        assertTrue(host.current is HomePageActivity)
        assertTrue(host.shown()?.javaClass?.simpleName, host.shown() is NotificationListFragment)
        assertEquals("Holiday opening hours", host.row(0).text(R.id.titleNotification))
    }

    @Test
    fun aFeedPostLeftBeforeItsReplyShowsOnReturnAndSurvivesRecreation() {
        val host = AppHost().home("alex.tan@example.com").openList()
        // the server holds its replies while the member opens the post and goes on to the FAQ
        val store = AppHost.store()
        synchronized(store) {
            host.row(3).performClick()
            host.settle(0).tap(R.id.faqSideNavigation, 1000)
        }
        host.settle(1500)
        (host.current as FragmentActivity).supportFragmentManager.popBackStack()
        host.until { texts().any { it.startsWith("The Level 12 pantry at OMB reopens on Monday") } }
        assertTrue(host.texts().toString(), host.texts().any { it.startsWith("The Level 12 pantry at OMB reopens on Monday") })
        host.controller.recreate()
        host.settle(2000)
        assertTrue(host.current is HomePageActivity)
        assertTrue((host.current as FragmentActivity).supportFragmentManager.findFragmentByTag("feedpostdetail") is FeedDetailFragment)
    }

    @Test
    fun aPostsVideoPlaysAgainAfterTheScreenWasOff() {
        val host = AppHost().home()
        (host.current as HomePageActivity).changeFragment(FeedDetailFragment(9), "feedpostdetail")
        host.until { current.findViewById<View>(R.id.frameLayoutImage1)?.isShown == true }
        host.tap(R.id.frameLayoutImage1, 500)
        assertTrue(host.view<PlayerView>(R.id.videoPlayer).isShown)
        host.controller.pause().stop()
        host.controller.restart().resume()
        host.settle(500)
        assertTrue(host.view<View>(R.id.frameLayoutImage1).isShown)
        host.tap(R.id.frameLayoutImage1, 500)
        val player = host.view<PlayerView>(R.id.videoPlayer)
        assertTrue(player.isShown)
        assertTrue(player.player!!.playWhenReady)
    }

    @Test
    fun aClosedHomeTakesNoCountAndReadingTheLastUnreadSavesZero() {
        val host = AppHost().home()
        val closed = Robolectric.buildActivity(HomePageActivity::class.java).setup()
        host.settle(1000)
        val gone = closed.get()
        closed.pause().stop().destroy()
        LocalBroadcastManager.getInstance(host.app).sendBroadcast(Intent(MyFirebaseMessagingService.NOTIFICATIONICONCHANGE)
            .putExtra("notificationchange", "changedIcon").putExtra("count", "4"))
        host.settle(500)
        assertEquals("4", host.badge())
        assertNotEquals("4", gone.findViewById<TextView>(R.id.tvBadgeCount).text.toString())

        host.openList().row(0).performClick()
        host.until { current is NotificationDetailActivity && texts().contains("Holiday opening hours") }
        assertTrue(host.current.javaClass.simpleName, host.current is NotificationDetailActivity)
        assertEquals("0", CommonMethods.getSavedPreferences(host.app, "notificationcount", ""))
    }
}
