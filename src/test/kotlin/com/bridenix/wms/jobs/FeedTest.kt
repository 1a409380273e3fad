/*
 * Robolectric tests of the home feed against the stub server. They cover the cards, paging on
 * scroll, the category filter, video playing in place, links and sharing, and recovery from a
 * failed page. The class runs in native graphics mode, and the first test saves a "home_feed"
 * screenshot. The AppHost extensions row and card scroll a list to a position, settle, and return
 * the bound row, while categories reads the title of every card. Some tests edit the seed or swap
 * the server's store by reflection so that paging fails or filter ids overlap.
 */
package com.bridenix.wms.jobs

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bridenix.wms.AppHost
import com.bridenix.wms.R
import com.bridenix.wms.activities.FeedImageDetailActivity
import com.bridenix.wms.activities.TestingActivity
import com.bridenix.wms.activities.WebActivity
import com.bridenix.wms.fragment.PinnedAnnouncementDetailFragment
import com.bridenix.wms.models.HomeModels.DataX
import com.bridenix.wms.stubserver.StubServer
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.bridenix.wms.fragment.FeedsAnnouncementFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FeedTest {
    @Before
    fun server() {
        // Starts the stub server before every test; seed edits in a test follow this and come
        // before home().
        AppHost.server()
    }

    private fun home(): AppHost = AppHost().home()

    /** Row [i] of the RecyclerView [id], scrolled into view and bound. */
    private fun AppHost.row(id: Int, i: Int): View {
        val rv = view<RecyclerView>(id)
        rv.scrollToPosition(i)
        // The settle lets the scroll lay out and bind the row; if it is still unbound, the error
        // names the position and the item count.
        settle(200)
        return rv.findViewHolderForAdapterPosition(i)?.itemView ?: throw AssertionError("no row $i of ${rv.adapter?.itemCount}")
    }

    /**
     * Row i of the feed list.
     */
    private fun AppHost.card(i: Int) = row(R.id.feedsAnnouncementRv, i)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The category of every card of the feed, top to bottom. */
    private fun AppHost.categories() =
        (0 until view<RecyclerView>(R.id.feedsAnnouncementRv).adapter!!.itemCount).map { card(it).text(R.id.titleTxt) }

    @Test
    fun homeShowsTheFeedPagesOnScrollAndOpensTheLongAnnouncement() {
        val host = home()
        host.screenshot("home_feed")
        val texts = host.texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("Announcements", "2 days ago", "Continue reading")))
        assertTrue(texts.toString(), texts.any { it.startsWith("The Level 12 pantry at OMB reopens") })
        // The badge above the feed reads 1.
        assertEquals("1", host.view<TextView>(R.id.tvBadgeCount).text.toString())

        val first = host.card(0)
        assertTrue(first.findViewById<View>(R.id.img).isShown)
        assertFalse(first.findViewById<View>(R.id.feedVisitSiteLl1).isShown)
        val description = first.findViewById<TextView>(R.id.description)
        // The first card has an image and no link button, and its description starts clamped to
        // fewer than 10 lines.
        assertTrue(description.maxLines < 10)
        first.findViewById<View>(R.id.continueReadingTv).performClick()
        // Continue reading lifts the limit to Integer.MAX_VALUE and hides its own link.
        assertEquals(Integer.MAX_VALUE, description.maxLines)
        assertFalse(first.findViewById<View>(R.id.continueReadingTv).isShown)
        assertEquals("RSVP", host.card(1).text(R.id.feedVisitSiteTv1))

        val feed = host.view<RecyclerView>(R.id.feedsAnnouncementRv)
        // The first page has five cards; a large scroll reaches the end and the second page brings
        // the total to ten.
        assertEquals(5, feed.adapter!!.itemCount)
        feed.scrollBy(0, 100000)
        host.until { feedSize() == 10 }
        assertEquals(10, feed.adapter!!.itemCount)
        // Card 6 comes from the second page.
        assertEquals("Community", host.card(6).text(R.id.titleTxt))

        host.tap(R.id.expandableTextLl, 1000)
        // Tapping the expandable text puts PinnedAnnouncementDetailFragment in R.id.frame, showing
        // the whole announcement.
        val shown = (host.current as FragmentActivity).supportFragmentManager.findFragmentById(R.id.frame)
        assertTrue(shown?.javaClass?.simpleName, shown is PinnedAnnouncementDetailFragment)
        assertTrue(host.texts().toString(), host.texts().any { it.endsWith("Door access stays on for members with a mobile key.") })
    }

    @Test
    fun filterShowsOnlyTheTickedCategories() {
        val host = home()
        host.view<RecyclerView>(R.id.feedsAnnouncementRv).scrollBy(0, 100000)
        // Both pages are loaded first, so the filter below acts on all ten cards.
        host.until { feedSize() == 10 }
        host.tap(R.id.feedFilterIcon, 1000)
        assertTrue(host.view<View>(R.id.filterOverlay).isShown)
        val names = host.view<RecyclerView>(R.id.filterTitleRv)
        assertEquals(5, names.adapter!!.itemCount)
        host.tap(R.id.showAllCategoriesTv, 300)
        // The short form shows five categories; expanding shows six and changes the label to "SHOW
        // LESS".
        assertEquals(6, names.adapter!!.itemCount)
        assertEquals("SHOW LESS", host.view<TextView>(R.id.showAllCategoriesTv).text.toString())
        assertEquals("Learning", host.row(R.id.filterTitleRv, 5).text(R.id.tvFilterTitle))
        host.tap(R.id.showAllCategoriesTv, 300)
        assertEquals(5, names.adapter!!.itemCount)

        for (i in listOf(1, 3)) host.row(R.id.filterTitleRv, i).findViewById<CheckBox>(R.id.filterCheckBox).performClick()
        // Ticking rows 1 and 3, then applying, closes the overlay and leaves only those two
        // categories' cards, four in seed order.
        host.tap(R.id.btnApplyFeedFilter, 1000).until { feedSize() < 10 }
        assertFalse(host.view<View>(R.id.filterOverlay).isShown)
        assertEquals(listOf("Community", "Wellness", "Community", "Wellness"), host.categories())

        host.tap(R.id.feedFilterIcon, 1000).tap(R.id.tvClearCheckbox, 300)
        assertFalse(host.row(R.id.filterTitleRv, 1).findViewById<CheckBox>(R.id.filterCheckBox).isChecked)
        // Clearing the ticks and applying again brings back the unfiltered first page; the wait
        // ends once more than four cards are present.
        host.tap(R.id.btnApplyFeedFilter, 1000).until { feedSize() > 4 }
        assertEquals(listOf("Announcements", "Community", "Events", "Wellness", "Offers"), host.categories())

        host.tap(R.id.feedFilterIcon, 1000)
        host.row(R.id.filterTitleRv, 4).findViewById<CheckBox>(R.id.filterCheckBox).performClick()
        // A tick followed by close, not apply, must leave the feed and its categories unchanged.
        host.tap(R.id.closeFilter, 1000)
        assertFalse(host.view<View>(R.id.filterOverlay).isShown)
        assertEquals(listOf("Announcements", "Community", "Events", "Wellness", "Offers"), host.categories())
    }

    @Test
    fun cardImageLinkYoutubeAndShareOpenTheirScreens() {
        val host = home()
        host.card(0).findViewById<View>(R.id.img).performClick()
        host.settle(1000)
        assertTrue(host.current.javaClass.simpleName, host.current is FeedImageDetailActivity)
        // The image tap passes the card's DataX in "modelsend", whose image address ends in the
        // seeded file name.
        assertTrue((host.current.intent.getSerializableExtra("modelsend") as DataX).image.endsWith("images/feed-pantry.png"))
        // Finishing the opened screen returns to home before the next card is tapped.
        host.current.finish()
        host.settle(500)

        host.card(1).findViewById<View>(R.id.feedVisitSiteLl1).performClick()
        host.settle(1000)
        assertTrue(host.current.javaClass.simpleName, host.current is WebActivity)
        // The link button opens WebActivity with the card's address in "url".
        assertEquals("https://www.coworkhub.example/community/friday-drinks", host.current.intent.getStringExtra("url"))
        host.current.finish()
        host.settle(500)

        host.card(0).findViewById<View>(R.id.feedShareLl1).performClick()
        host.settle(300)
        // Share goes out as a chooser that wraps an ACTION_SEND intent, both read from the intents
        // sent outside the app.
        assertEquals(Intent.ACTION_CHOOSER, host.external.last().action)
        assertEquals(Intent.ACTION_SEND, (host.external.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.action)

        host.card(2).findViewById<View>(R.id.img).performClick()
        host.settle(1000)
        assertTrue(host.current.javaClass.simpleName, host.current is TestingActivity)
        // Card 2 opens TestingActivity with its id in the "videoId" extra.
        assertEquals("aqz-KE-bpKQ", host.current.intent.getStringExtra("videoId"))
    }

    @Test
    fun videoCardPlaysInPlaceAndACardWithoutAddressSaysSo() {
        val host = home()
        host.view<RecyclerView>(R.id.feedsAnnouncementRv).scrollBy(0, 100000)
        host.until { feedSize() == 10 }
        // Card 8 is a video card: tapping its image shows the PlayerView with a player set to play
        // once ready.
        val video = host.card(8)
        video.findViewById<View>(R.id.img).performClick()
        host.settle(500)
        val player = video.findViewById<PlayerView>(R.id.videoPlayer)
        assertTrue(player.isShown)
        assertNotNull(player.player)
        assertTrue(player.player!!.playWhenReady)

        // Only scrolling card 9 into view and binding it is enough for the toast, because that
        // card has neither a video nor an address.
        host.card(9)
        assertEquals("Video or url is not available", host.toast())
    }

    @Test
    fun pagingOfflineSaysCheckYourConnection() {
        val host = home()
        val connectivity = host.app.getSystemService(ConnectivityManager::class.java)
        // With no active network the app acts offline, so the next page is not fetched and the
        // count stays at five.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val feed = host.view<RecyclerView>(R.id.feedsAnnouncementRv)
        feed.scrollBy(0, 100000)
        host.settle(1000)
        assertEquals("Check your internet connection", host.toast())
        assertEquals(5, feed.adapter!!.itemCount)
    }

    @Test
    fun filterTicksFollowTheSelectionAndAnUntickKeepsTheOtherIds() {
        // Learning's id ends in Community's id (2).
        AppHost.seed().content_categories.first { it.name == "Learning" }.id = 12
        // Feeds in category 6 follow the renamed id, so filtering still finds them.
        AppHost.seed().feeds.filter { it.category_id == 6 }.forEach { it.category_id = 12 }
        val host = home()
        host.tap(R.id.feedFilterIcon, 1000)
        fun box(i: Int) = host.row(R.id.filterTitleRv, i).findViewById<CheckBox>(R.id.filterCheckBox)
        // ticked binds each row in turn and returns the positions whose box is checked.
        fun ticked() = (0 until host.listSize(R.id.filterTitleRv)).filter { box(it).isChecked }
        box(1).performClick()
        box(3).performClick()
        host.tap(R.id.showAllCategoriesTv, 300).tap(R.id.showAllCategoriesTv, 300)
        // Collapsing and expanding must keep the ticks on rows 1 and 3.
        assertEquals(listOf(1, 3), ticked())

        host.tap(R.id.tvClearCheckbox, 300).tap(R.id.showAllCategoriesTv, 300)
        box(1).performClick()
        box(5).performClick()
        host.tap(R.id.showAllCategoriesTv, 300).tap(R.id.showAllCategoriesTv, 300)
        // After clearing and ticking rows 1 and 5 with the list expanded, collapsing and expanding
        // again must keep both ticks.
        assertEquals(listOf(1, 5), ticked())
        // Unticking Community, id 2, must keep Learning, id 12, even though 12 ends in 2. Only
        // Learning's card remains after apply.
        box(1).performClick()
        host.tap(R.id.btnApplyFeedFilter, 1000).until { feedSize() < 5 }
        assertEquals(listOf("Learning"), host.categories())
    }

    @Test
    fun filterWithoutCategoriesListsNone() {
        AppHost.seed().content_categories.clear()
        val host = home()
        host.tap(R.id.feedFilterIcon, 1000)
        // With no categories seeded, the filter list has to be empty.
        assertEquals(0, host.listSize(R.id.filterTitleRv))
    }

    @Test
    fun aSecondVideoReleasesTheFirstAReboundCardShowsItsImageAndAYoutubeCardStopsTheVideo() {
        // The town-hall card becomes a second video card.
        AppHost.seed().feeds.first { it.id == 10 }.apply { file_type = "video"; video_url = AppHost.seed().feeds.first { it.id == 9 }.video_url }
        val host = home()
        val feed = host.view<RecyclerView>(R.id.feedsAnnouncementRv)
        feed.scrollBy(0, 100000)
        host.until { feedSize() == 10 }
        // play taps a card's image, then casts the player its PlayerView holds to SimpleExoPlayer
        // so the release flag can be read.
        fun play(i: Int): SimpleExoPlayer {
            host.card(i).findViewById<View>(R.id.img).performClick()
            host.settle(500)
            return host.card(i).findViewById<PlayerView>(R.id.videoPlayer).player as SimpleExoPlayer
        }
        val first = play(8)
        val second = play(9)
        // playerReleased is read by reflection: starting the second video must release the first
        // player and keep the second.
        val released = SimpleExoPlayer::class.java.getDeclaredField("playerReleased").apply { isAccessible = true }
        assertTrue(released.getBoolean(first))
        assertFalse(released.getBoolean(second))

        // Scrolling on at the end asks for a page past the last, and the empty reply rebinds the cards in place.
        feed.scrollBy(0, -50)
        feed.scrollBy(0, 100)
        host.settle(1000)
        // After the rebind, both video cards show their image again and hide the player container.
        for (i in listOf(8, 9)) {
            assertTrue(host.card(i).findViewById<View>(R.id.img).isShown)
            assertFalse(host.card(i).findViewById<View>(R.id.videoPlayerRl).isShown)
        }

        val third = play(9)
        assertTrue(third.playWhenReady)
        // Scrolling back to card 2, a YouTube card, must stop the playing video, so playWhenReady
        // turns false.
        host.card(2)
        assertFalse(third.playWhenReady)
    }

    @Test
    fun aFailedPageIsAskedForAgainOnTheNextScroll() {
        val host = home()
        // StubServer's static store is read by reflection and kept so that it can be put back.
        val field = StubServer::class.java.getDeclaredField("store").apply { isAccessible = true }
        val store = field.get(null)
        val feed = host.view<RecyclerView>(R.id.feedsAnnouncementRv)
        // the server fails the second page
        field.set(null, null)
        feed.scrollBy(0, 100000)
        host.settle(1500)
        // The store is restored before the checks, so that the retry below can succeed.
        field.set(null, store)
        assertEquals("Data not found", host.toast())
        val fragment = (host.current as FragmentActivity).supportFragmentManager.findFragmentByTag("feeds") as FeedsAnnouncementFragment
        // The progress bar must be hidden after the failed page.
        assertFalse(fragment.progressBar!!.isShown)
        // Scrolling up and then down again asks for the failed page once more, and this time the
        // list reaches ten cards.
        feed.scrollBy(0, -200)
        feed.scrollBy(0, 100000)
        host.until { feedSize() == 10 }
        assertEquals(10, host.feedSize())
    }
}
