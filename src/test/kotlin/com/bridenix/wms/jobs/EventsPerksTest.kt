/*
 * Robolectric tests of the events list, the membership perks screen and the partner detail screens
 * against the stub server. Some tests edit the server's seed before the app loads. Each test
 * reaches home through AppHost, taps into a screen and reads row texts with list, row, rowText and
 * column. These helpers lay out a RecyclerView by hand and bind the row that is asked for.
 * Filters, paging and favourites are checked by comparing whole columns of texts, in order,
 * against the seeded data.
 */
package com.bridenix.wms.jobs

import com.google.gson.Gson
import com.bridenix.wms.models.MembershipPartnersModels.MembershipPartnersData
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bridenix.wms.AppHost
import com.bridenix.wms.R
import com.bridenix.wms.activities.EventListingActivity
import com.bridenix.wms.activities.PartnerInformationActivity
import com.bridenix.wms.activities.PartnerInformationActivity1
import com.bridenix.wms.activities.WebActivity
import com.bridenix.wms.stubserver.StubSeed
import androidx.core.widget.NestedScrollView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventsPerksTest {
    @Before
    fun server() {
        // Runs before every test; seed edits in a test come after this and before home(), so the
        // app loads the changed data.
        AppHost.server()
    }

    /**
     * Home as the default user, while homeAsAlex signs in as ALEX.
     */
    private fun home(): AppHost = AppHost().home()

    /** Alex has a door key to set up: he skips that on the way home. */
    private fun homeAsAlex(): AppHost = AppHost().home(ALEX)

    private fun list(host: AppHost, id: Int): RecyclerView {
        val rv = host.view<RecyclerView>(id)
        // Measures the list at its current size with EXACTLY specs and lays it out in place, so
        // the adapter binds whatever rows now fit.
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rv.height, View.MeasureSpec.EXACTLY))
        rv.layout(rv.left, rv.top, rv.right, rv.bottom)
        return rv
    }

    private fun row(host: AppHost, id: Int, i: Int): View {
        val rv = list(host, id)
        // Scrolls to position i, then lays out again so the scroll takes effect. The !! fails the
        // test if the row is still not bound.
        rv.scrollToPosition(i)
        list(host, id)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Throws when the row has no view with that id.
     */
    private fun rowText(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /** The text of [textId] in every row of the list [id]. */
    private fun column(host: AppHost, id: Int, textId: Int): List<String> =
        (0 until list(host, id).adapter!!.itemCount).map { rowText(row(host, id, it), textId) }

    /**
     * isShown is false whenever the view or any parent is not visible, so a hidden container also
     * counts as not shown.
     */
    private fun shown(host: AppHost, id: Int) = host.view<View>(id).isShown

    @Test
    fun eventsListPagesFiltersAndOpensAnEventsPage() {
        val host = home().tap(R.id.eventsBottomLl, 3000)
        val rv = list(host, R.id.eventsRv)
        // The first page of events holds four rows.
        assertEquals(4, rv.adapter!!.itemCount)
        assertEquals("Founders' Breakfast", rowText(row(host, R.id.eventsRv, 0), R.id.eventTitle))
        val day = java.sql.Date.valueOf(java.time.LocalDate.now().plusDays(4))
        // The expected date is today plus four days in the pattern "EEEE | dd MMM yyyy", so the
        // check does not depend on the day of the run.
        assertEquals(java.text.SimpleDateFormat("EEEE | dd MMM yyyy").format(day), rowText(row(host, R.id.eventsRv, 0), R.id.eventDateTv))
        rv.scrollBy(0, 5000)
        host.settle(3000)
        // Scrolling 5000 pixels reaches the end of the list and loads the next page: 4 plus 3
        // gives 7 rows.
        assertEquals(7, list(host, R.id.eventsRv).adapter!!.itemCount)
        val spinner = host.view<Spinner>(R.id.countryDropdown)
        // Position 0 is the placeholder "Select", so choosing position 2 filters the list to
        // Malaysia.
        assertEquals(listOf("Select", "Singapore", "Malaysia"), (0 until spinner.count).map { spinner.getItemAtPosition(it).toString() })
        spinner.setSelection(2)
        host.settle(3000)
        val titles = (0 until list(host, R.id.eventsRv).adapter!!.itemCount).map { rowText(row(host, R.id.eventsRv, it), R.id.eventTitle) }
        // The filtered list is compared in full, so any extra or missing event fails the test.
        assertEquals(listOf("KL Tech Meetup", "Wellness Wednesday", "Heritage Walk"), titles)
        // The tap goes to the row's eventRl container, the view that opens the event page.
        row(host, R.id.eventsRv, 0).findViewById<View>(R.id.eventRl).performClick()
        host.settle(1500)
        assertTrue(host.current is EventListingActivity)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("KL Tech Meetup", "KL Sentral, Level 30")))
        host.tap(R.id.btnReserveTicket)
        assertTrue(host.current is WebActivity)
        // The reserve button opens WebActivity with the event's link in the "url" extra.
        assertEquals("https://www.coworkhub.example/events/kl-meetup", host.current.intent.getStringExtra("url"))
    }

    @Test
    fun membershipShowsCardPartnersFavouritesAndSortsAndFilters() {
        val host = homeAsAlex().tap(R.id.membershipSideNavigation, 3000)
        assertEquals("Alex Tan", host.view<TextView>(R.id.userNameTv).text.toString())
        // The main list leaves out Alex's favourite, so it shows seven of the eight partners.
        assertEquals(listOf("One free lounge visit a year", "10% off hotel bookings", "20% off all coffee",
            "Two classes for the price of one", "Free drink with any salad", "Free first consultation with an accountant",
            "15% off business cards"), column(host, R.id.memberShipRv, R.id.tvBenifits))
        assertEquals("Travel", rowText(row(host, R.id.memberShipRv, 0), R.id.tvPartnerCategory))
        assertEquals("Valid until 31 Dec 2030", rowText(row(host, R.id.memberShipRv, 0), R.id.tvParkExpiryDate))
        assertEquals(listOf("First month free"), column(host, R.id.favouritePerkRv, R.id.tvBenifits))
        // The filter is opened and the tvLatest control is tapped before the category list is
        // read.
        host.tap(R.id.membershipFilterBtn, 700).tap(R.id.tvLatest, 300)
        assertEquals(listOf("Food & Drink", "Fitness", "Travel", "Business Services"), column(host, R.id.perkTitleRv, R.id.tvFilterTitle))
        row(host, R.id.perkTitleRv, 0).findViewById<View>(R.id.filterCheckBox).performClick()
        row(host, R.id.perkTitleRv, 1).findViewById<View>(R.id.filterCheckBox).performClick()
        // Ticking rows 0 and 1, Food & Drink and Fitness, then applying leaves only partners of
        // those two categories.
        host.tap(R.id.btnApplyPerkFilter, 3000)
        assertEquals(listOf("Two classes for the price of one", "Free drink with any salad", "20% off all coffee"),
            column(host, R.id.memberShipRv, R.id.tvBenifits))
    }

    @Test
    fun heartMarksAndUnmarksAFavouriteThatStaysAfterLeaving() {
        val host = home().tap(R.id.membershipSideNavigation, 3000)
        // The default user starts with no favourites, so the empty message is shown.
        assertTrue(shown(host, R.id.tvnoRecord1))
        assertEquals("20% off all coffee", rowText(row(host, R.id.memberShipRv, 2), R.id.tvBenifits))
        // The heart on row 2 moves that perk from the main list into the favourites list.
        row(host, R.id.memberShipRv, 2).findViewById<View>(R.id.ivFavouriteLl).performClick()
        host.settle(3000)
        assertEquals(listOf("20% off all coffee"), column(host, R.id.favouritePerkRv, R.id.tvBenifits))
        assertTrue(!column(host, R.id.memberShipRv, R.id.tvBenifits).contains("20% off all coffee"))
        // Leaving for events and coming back builds the membership screen again, and the favourite
        // must still be listed.
        host.tap(R.id.eventsBottomLl, 2000).tap(R.id.membershipSideNavigation, 3000)
        assertEquals(listOf("20% off all coffee"), column(host, R.id.favouritePerkRv, R.id.tvBenifits))
        row(host, R.id.favouritePerkRv, 0).findViewById<View>(R.id.ivFavouriteLl).performClick()
        host.settle(3000)
        assertTrue(!shown(host, R.id.favPerkLL))
        // Unmarking hides the whole favourites block and returns the perk to position 2.
        assertEquals("20% off all coffee", rowText(row(host, R.id.memberShipRv, 2), R.id.tvBenifits))
    }

    @Test
    fun partnerAndFavouriteOpenTheirDetailsAndWebsite() {
        val host = homeAsAlex().tap(R.id.membershipSideNavigation, 3000)
        row(host, R.id.favouritePerkRv, 0).performClick()
        host.settle(1500)
        // A favourite row opens PartnerInformationActivity1, while a main-list row opens
        // PartnerInformationActivity.
        assertTrue(host.current is PartnerInformationActivity1)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Fit Hub", "First month free", "Claim offer")))
        // The hamburger control leads back to the membership list before row 2 is opened.
        host.tap(R.id.hamburger, 1500)
        row(host, R.id.memberShipRv, 2).performClick()
        host.settle(1500)
        assertTrue(host.current is PartnerInformationActivity)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Brew Lab", "20% off all coffee")))
        host.tap(R.id.btnVisitPartnerSite)
        assertTrue(host.current is WebActivity)
        // The visit button opens WebActivity with the partner's website in the "url" extra.
        assertEquals("https://brewlab.example", host.current.intent.getStringExtra("url"))
    }

    @Test
    fun partnerWithoutWebsiteHasNoButton() {
        val host = home().tap(R.id.membershipSideNavigation, 3000)
        row(host, R.id.memberShipRv, 6).performClick()
        host.settle(1500)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Ledger & Co", "Free first consultation with an accountant")))
        // Row 6 is the partner without a website, so its detail screen hides the visit button.
        assertTrue(!shown(host, R.id.btnVisitPartnerSite))
    }

    @Test
    fun perkFilterTicksFollowTheSelectionAndAnUntickKeepsTheOtherIds() {
        // Business Services' id ends in Fitness' id (2); two more categories make the list longer
        // than its short form.
        AppHost.seed().perk_categories.first { it.name == "Business Services" }.id = 12
        AppHost.seed().partners.filter { it.category_id == 4 }.forEach { it.category_id = 12 }
        // Adding two categories gives six in all.
        AppHost.seed().perk_categories.addAll(listOf(StubSeed.Category(5, "Wellness"), StubSeed.Category(6, "Learning")))
        val host = home().tap(R.id.membershipSideNavigation, 3000).tap(R.id.membershipFilterBtn, 700)
        fun box(i: Int) = row(host, R.id.perkTitleRv, i).findViewById<CheckBox>(R.id.filterCheckBox)
        // ticked binds every row in turn and returns the positions whose box is checked.
        fun ticked() = (0 until list(host, R.id.perkTitleRv).adapter!!.itemCount).filter { box(it).isChecked }
        box(1).performClick()
        box(3).performClick()
        // Expanding and collapsing again must keep the ticks on rows 1 and 3.
        host.tap(R.id.showAllCategoriesTv, 300).tap(R.id.showAllCategoriesTv, 300)
        assertEquals(listOf(1, 3), ticked())

        host.tap(R.id.tvClearCheckbox, 300)
        box(1).performClick()
        box(3).performClick()
        host.tap(R.id.showAllCategoriesTv, 300)
        // After clearing, ticking again and expanding to the full list, the same positions must
        // stay ticked.
        assertEquals(listOf(1, 3), ticked())
        // Unticking Fitness, id 2, must not drop id 12, whose text ends in it. Only Business
        // Services' two perks remain after apply.
        box(1).performClick()
        host.tap(R.id.btnApplyPerkFilter, 3000)
        assertEquals(listOf("Free first consultation with an accountant", "15% off business cards"),
            column(host, R.id.memberShipRv, R.id.tvBenifits))
    }

    @Test
    fun perkFilterWithoutCategoriesListsNone() {
        AppHost.seed().perk_categories.clear()
        val host = home().tap(R.id.membershipSideNavigation, 3000).tap(R.id.membershipFilterBtn, 700)
        // With no categories seeded, the filter list has to be empty.
        assertEquals(0, host.listSize(R.id.perkTitleRv))
    }

    @Test
    fun eventsNextPageKeepsTheScrollPosition() {
        val host = home().tap(R.id.eventsBottomLl, 3000)
        val rv = list(host, R.id.eventsRv)
        rv.scrollBy(0, 5000)
        host.settle(3000)
        assertEquals(7, list(host, R.id.eventsRv).adapter!!.itemCount)
        // After the next page arrives, the list must not jump back to the top: the scroll offset
        // stays above zero.
        assertTrue(list(host, R.id.eventsRv).computeVerticalScrollOffset() > 0)
    }

    @Test
    fun membershipLoadsTheNextPageOfPartnersOnScroll() {
        // four partners a page: Maya's eight come in two
        AppHost.seed().page_sizes["partners"] = 4
        val host = home().tap(R.id.membershipSideNavigation, 3000)
        assertEquals(4, list(host, R.id.memberShipRv).adapter!!.itemCount)
        // The outer NestedScrollView is scrolled, not the list itself, and the wait runs until the
        // second page brings eight rows.
        host.view<NestedScrollView>(R.id.nestedMembershipScrollView).scrollTo(0, 300)
        host.until(5000) { list(this, R.id.memberShipRv).adapter!!.itemCount == 8 }
        // Page two is appended after page one in server order, and with no favourites all eight
        // perks appear.
        assertEquals(listOf("One free lounge visit a year", "10% off hotel bookings", "20% off all coffee", "Two classes for the price of one",
            "First month free", "Free drink with any salad", "Free first consultation with an accountant",
            "15% off business cards"), column(host, R.id.memberShipRv, R.id.tvBenifits))
    }

    @Test
    fun partnerWithANullWebsiteHasNoButton() {
        // as the server's reply reads when website_url is null
        val partner = Gson().fromJson("{\"id\":9,\"partner_name\":\"Ledger & Co\",\"partner_benefits\":\"Free first consultation\"," +
            "\"button_toggle\":\"on\",\"text_on_button\":\"Visit\"}", MembershipPartnersData::class.java)
        for (screen in listOf(PartnerInformationActivity::class.java, PartnerInformationActivity1::class.java)) {
            val host = AppHost()
            // Each detail screen is started directly with the partner in the "partner_data" extra,
            // and must show the name and hide the button.
            host.start(Intent(host.app, screen).putExtra("partner_data", partner)).settle(1000)
            assertTrue(host.texts().toString(), host.texts().contains("Ledger & Co"))
            assertTrue(!shown(host, R.id.btnVisitPartnerSite))
        }
    }

    companion object {
        const val ALEX = "alex.tan@example.com"
    }
}
