/*
 * Robolectric tests for listing, filtering, paging, editing, cancelling and answering meeting-room
 * bookings, driven through AppHost after sign-in. Besides driving the screens, the tests talk to
 * the same server over HTTP. book creates bookings with the signed-in user's saved device_token,
 * and call and unavailableStarts read state back, so effects can be checked on the server side.
 * The helpers read the screen by forcing layouts on RecyclerViews (rows), walking visible
 * TextViews (texts), and clicking popup options, calendar cells and time rows. root is set in
 * server() before each test, and every direct request depends on it.
 */
package com.bridenix.wms.jobs

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bridenix.wms.AppHost
import com.bridenix.wms.R
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.activities.InviteNotificationDetailActivity
import com.bridenix.wms.fragment.BookingDetailsFragments
import com.bridenix.wms.fragment.EditMeetingRoomFragments
import com.bridenix.wms.fragment.ManageMeetingRoomFragments
import com.bridenix.wms.util.Navigator
import com.bridenix.wms.util.CommonMethods
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.tabs.TabLayout
import com.kizitonwose.calendarview.CalendarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import org.threeten.bp.ZoneOffset
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.TimeZone

/** J15–J18: my bookings and invitations, view and edit a booking, cancel it, answer an invitation. */
@RunWith(RobolectricTestRunner::class)
class ManageBookingsTest {
    /**
     * Base address from AppHost.server(); call joins it directly with "api/" and the path.
     */
    private lateinit var root: String

    @Before
    fun server() {
        root = AppHost.server()
    }

    @Test
    fun meetingsAndInvitesTabsListTheUsersBookingsByDate() {
        // Signs in with a named account whose bookings and invitations differ from those of the
        // default sign-in.
        val host = bookings(AppHost().signIn("alex.tan@example.com"))
        // The header for the booking two days ahead; the list shows it uppercased, as checked
        // below.
        val pitchDay = LocalDateTime.now().plusDays(2).format(DateTimeFormatter.ofPattern("EEEE, dd MMM yyyy", Locale.ENGLISH))
        val meetings = shown(host, 0)
        assertTrue(meetings.toString(), meetings.containsAll(listOf(pitchDay.uppercase(), "Client pitch", "Boardroom", "OMB", "02:00 PM", "1 HR", "Alex Tan (me)")))
        // An invitation shows only on the invites tab, and the user's own meeting shows only on
        // the meetings tab.
        assertFalse(meetings.toString(), meetings.contains("Quarterly planning"))

        tab(host, 1)
        val invites = shown(host, 1)
        assertTrue(invites.toString(), invites.containsAll(listOf("Quarterly planning", "Raffles Suite", "10:00 AM", "1 HR 30 MINS", "Maya Lim", "Pending")))
        assertFalse(invites.toString(), invites.contains("Client pitch"))
    }

    @Test
    fun filtersChangeWhatIsListed() {
        val host = AppHost().signIn()
        // A 30-minute booking in room 7 at 09:00 three days ago, so only the filters that include
        // the past can show it.
        book(host, 7, LocalDateTime.now().minusDays(3).withHour(9).withMinute(0), 30, "Retro")
        bookings(host)
        // By default only upcoming bookings are listed.
        assertEquals(listOf("Quarterly planning"), names(host))

        popup(host, R.id.btnFilterBookings, R.id.tvPast)          // past and upcoming
        assertEquals(listOf("Retro", "Quarterly planning"), names(host))
        popup(host, R.id.llselectMonthFilter, R.id.tvWeek)        // the last seven days
        assertEquals(listOf("Retro"), names(host))
        // "Today" matches neither booking, so the empty message appears.
        popup(host, R.id.llselectMonthFilter, R.id.tvToday)
        assertEquals(emptyList<String>(), names(host))
        assertTrue(host.texts().contains("No bookings found"))

        // A range from two to four days ahead holds only the upcoming booking.
        pickRange(host, listOf(LocalDate.now().plusDays(2), LocalDate.now().plusDays(4)))      // a range from the date-range picker
        assertEquals(listOf("Quarterly planning"), names(host))
    }

    @Test
    fun scrollingLoadsTheNextPage() {
        val host = AppHost().signIn()
        // Twelve bookings, on days 5 through 16, are added to the account's one upcoming booking,
        // 13 in all.
        for (day in 5L..16L) book(host, 3, LocalDateTime.now().plusDays(day).withHour(9).withMinute(0), 30, "Stand-up $day")
        bookings(host)
        // The first page holds 10 of them.
        assertEquals(10, names(host).size)
        val rv = list(host, 0)
        // A fresh layout gives the list a real size before scrolling, so the scroll can reach the
        // end.
        rv.requestLayout()
        host.settle(100)
        // A very large scroll reaches the bottom and triggers the next page; 10 plus the remaining
        // 3 gives 13.
        rv.scrollBy(0, 100000)
        host.settle(3000)
        assertEquals(13, names(host).size)
        assertTrue(names(host).contains("Stand-up 16"))
    }

    @Test
    fun editingABookingSavesItsNameInviteesNoteAndTimes() {
        val host = bookings(AppHost().signIn())
        open(host, "Quarterly planning")
        // From the summary, continuing opens the edit form, whose button reads Confirm.
        host.tap(R.id.continueBtnBookingSummary, 500)
        assertTrue(host.texts().contains("Confirm"))
        host.type(R.id.tvNameYourBooking, "Quarterly review").type(R.id.etAdditionalRequest, "Tea, please.")

        // Invitees: drop Sarah, add Raj, and close the picker.
        host.tap(R.id.llSelectPerson, 1000)
        val chips = host.view<RecyclerView>(R.id.tv_recycler)
        // Removes one existing invitee through the delete button on that invitee's chip.
        rows(chips).first { texts(it).contains("Sarah Ong") }.findViewById<View>(R.id.deleteGuestBtn).performClick()
        host.settle(500)
        // The last chip row holds the search field; typing there fetches suggestions into
        // guestSuggestionRv.
        rows(chips).last().findViewById<TextView>(R.id.etSearch).text = "raj"
        host.settle(2000)
        rows(host.view(R.id.guestSuggestionRv)).first { texts(it).any { t -> t.contains("Raj") } }.performClick()
        host.settle(500)
        host.tap(R.id.btnDone, 1000)
        // The count covers the invitee who stayed plus the one added, two in all.
        assertTrue(host.texts().toString(), host.texts().contains("2 Arcc Spaces tenants selected"))

        // Start time row: the editor brings back the new times.
        host.tap(R.id.llStartTime, 3000)
        // 02:00 PM to 03:00 PM is listed afterwards as "1 HR".
        pickTimes(host, "02:00 PM", "03:00 PM")
        assertTrue(host.texts().containsAll(listOf("02:00 PM", "03:00 PM", "Quarterly review")))

        host.tap(R.id.continueBtnBookingSummary, 3000)
        assertEquals("Your booking has been updated.", host.toast())
        val listed = shown(host, 0)
        assertTrue(listed.toString(), listed.containsAll(listOf("Quarterly review", "02:00 PM", "1 HR")) && !listed.contains("Quarterly planning"))

        // Reopening the booking checks on the server-backed details that the invitees and the note
        // were saved, not only shown.
        open(host, "Quarterly review")
        host.tap(R.id.continueBtnBookingSummary, 300).tap(R.id.llSelectPerson, 500)
        val invitees = rows(host.view(R.id.inviteesRv)).map { texts(it) }.flatten()
        assertTrue(invitees.toString(), invitees.containsAll(listOf("Alex Tan", "Raj Kumar")) && !invitees.contains("Sarah Ong"))
        assertTrue(host.texts().contains("Tea, please."))
    }

    @Test
    fun locationDateAndEndRowsReachTheEditorAndBringItsValuesBack() {
        val host = bookings(AppHost().signIn())
        val day = LocalDate.now().plusDays(4)
        open(host, "Quarterly planning")
        host.tap(R.id.continueBtnBookingSummary, 500)

        // The location row opens a "Change location" step before the room list.
        host.tap(R.id.llMeetingRoomLocation, 1000)
        assertTrue(host.texts().contains("Change location"))
        host.tap(R.id.btnChooseRoom, 3000)
        // Picks another room by its details button; the day and time editors follow.
        rows(host.view(R.id.pickaMeetingRoomRv)).first { texts(it).contains("Collab Room") }
            .findViewById<View>(R.id.btnSeeDetailsAvailableRooms).performClick()
        host.settle(3000)
        pickDay(host, day)
        pickTimes(host, "09:00 AM", "10:00 AM")
        val dayText = day.format(org.threeten.bp.format.DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH))
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf(dayText, "09:00 AM", "10:00 AM")))
        // The location label has the form building, then "- Floor", then "Room".
        assertTrue(host.texts().toString(), host.texts().any { it.matches(Regex(".+ - Floor .+ Room .+")) })

        // The end row keeps the date and start, and brings back a new end.
        host.tap(R.id.llEndTime, 3000)
        // Only the end row is chosen here; the date and the 09:00 AM start carry over.
        rows(host.view(R.id.endTimeRv)).first { texts(it).joinToString(" ") == "11:00 AM" }.performClick()
        host.settle(500).tap(R.id.btnConfirmAvailableRooms, 2000)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("09:00 AM", "11:00 AM")))

        host.tap(R.id.continueBtnBookingSummary, 3000)
        assertEquals("Your booking has been updated.", host.toast())
        val listed = shown(host, 0)
        val header = day.format(org.threeten.bp.format.DateTimeFormatter.ofPattern("EEEE, dd MMM yyyy", Locale.ENGLISH)).uppercase()
        // 09:00 AM to 11:00 AM is listed as "2 HRS", under that day's uppercased header.
        assertTrue(listed.toString(), listed.containsAll(listOf(header, "Collab Room", "09:00 AM", "2 HRS")))

        // The date row: a new day, and times chosen again.
        open(host, "Quarterly planning")
        host.tap(R.id.continueBtnBookingSummary, 500).tap(R.id.llMeetingRoomDate, 3000)
        pickDay(host, day.plusDays(1))
        pickTimes(host, "01:00 PM", "01:30 PM")
        host.tap(R.id.continueBtnBookingSummary, 3000)
        assertEquals("Your booking has been updated.", host.toast())
        // The room stays Collab Room from the earlier save, and 01:00 PM to 01:30 PM is listed as
        // "30 MINS".
        assertTrue(shown(host, 0).containsAll(listOf("Collab Room", "01:00 PM", "30 MINS")))
    }

    @Test
    fun aBookingWithin24HoursCannotBeEditedOrCancelledAndANameIsRequired() {
        val host = AppHost().signIn()
        // A booking two hours ahead, with seconds and nanos cleared, falls inside the 24-hour
        // limit.
        book(host, 3, LocalDateTime.now().plusHours(2).withSecond(0).withNano(0), 30, "Soon")
        bookings(host)
        open(host, "Soon")
        // Neither the edit form nor the cancel dialog opens: the button still reads Edit and no
        // dialog is shown.
        host.tap(R.id.continueBtnBookingSummary, 300).tap(R.id.tvCancelBooking, 300)
        assertTrue(host.texts().contains("Edit"))
        assertFalse(host.texts().contains("Confirm"))
        assertEquals(null, host.dialogView())

        host.current.onBackPressed()
        host.settle(3000)
        open(host, "Quarterly planning")
        // A name of only spaces is rejected, and the form stays open with Confirm.
        host.tap(R.id.continueBtnBookingSummary, 300).type(R.id.tvNameYourBooking, "  ").tap(R.id.continueBtnBookingSummary, 2000)
        assertEquals("Please enter booking name", host.toast())
        assertTrue(host.texts().contains("Confirm"))
    }

    @Test
    fun theListAndABookingsDetailsSurviveRotation() {
        val host = bookings(AppHost().signIn())
        host.controller.recreate()   // a rotation on the list: the feed is put over the restored list
        host.settle(3000)
        val list = (host.current as HomePageActivity).supportFragmentManager.findFragmentByTag("managebookingfrag")!!
        // After recreation exactly two tab fragments come back, in order, with their tab keys.
        assertEquals(listOf("meetings", "invites"), list.childFragmentManager.fragments.map { (it as ManageMeetingRoomFragments).tab })

        open(bookings(host), "Quarterly planning")
        host.controller.recreate()   // and on the booking's details
        host.settle(3000)
        val details = (host.current as HomePageActivity).supportFragmentManager.findFragmentByTag("bookingdetails")
        // The details fragment comes back by its tag, still holding the opened booking's model.
        assertEquals("Quarterly planning", (details as BookingDetailsFragments).model.booking_name)
    }

    @Test
    fun cancellingABookingDeletesItAndFreesItsSlot() {
        val host = bookings(AppHost().signIn())
        // ISO yyyy-MM-dd form, as sent in the selectedDate query.
        val day = LocalDate.now().plusDays(3).toString()
        // Before the cancellation, 10:00 AM on that day in room 4 is taken by the booking.
        assertTrue(unavailableStarts(host, 4, day).contains("10:00 AM"))
        open(host, "Quarterly planning")
        host.tap(R.id.tvCancelBooking, 500).tap(R.id.tv_cancel, 500)   // "No" keeps it
        assertTrue(host.texts().contains("Quarterly planning"))
        host.tap(R.id.tvCancelBooking, 500)
        // Confirming a cancellation first shows the 24-hour warning.
        assertTrue(host.texts().any { it.startsWith("Meetings cancelled within 24 hours") })
        host.tap(R.id.tv_ok, 3000)
        assertEquals("Your booking has been cancelled and 9 credits refunded.", host.toast())
        assertFalse(shown(host, 0).contains("Quarterly planning"))
        assertTrue(host.texts().contains("No bookings found"))
        // After the cancellation, the server no longer lists 10:00 AM as unavailable.
        assertFalse(unavailableStarts(host, 4, day).contains("10:00 AM"))
    }

    @Test
    fun anInvitationIsAcceptedAndTheOwnerSeesIt() {
        val host = bookings(AppHost().signIn("alex.tan@example.com"))
        tab(host, 1)
        // Invitations live on page 1, the invites tab.
        card(host, 1, "Quarterly planning").performClick()
        host.settle(3000)
        assertTrue(host.current is InviteNotificationDetailActivity)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Quarterly planning", "Raffles Suite, Raffles Place")))
        // Accepting shows a toast and returns to HomePageActivity.
        host.tap(R.id.btnAccept, 3000)
        assertEquals("You have accepted the invitation.", host.toast())
        assertTrue(host.current is HomePageActivity)

        // Now on the meetings tab as Accepted; it opens the invitation again, where it can be declined.
        val meetings = shown(host, 0)
        assertTrue(meetings.toString(), meetings.containsAll(listOf("Quarterly planning", "Accepted")))
        card(host, 0, "Quarterly planning").performClick()
        host.settle(3000)
        assertTrue(host.current is InviteNotificationDetailActivity)
        host.tap(R.id.btnReject, 3000)
        assertEquals("You have declined the invitation.", host.toast())

        // The server keeps the answer: the owner's booking lists alex as Declined.
        val login = org.json.JSONObject(call(null, "POST", "login", """{"email":"maya.lim@example.com","password":"Welcome@123"}"""))
        val mine = call(login.getString("access_token"), "GET", "meeting-room-bookings?page=1&past=0&upcoming=1&tab=meetings", null)
        // Reads the first booking of the first date group in the owner's upcoming meetings.
        val invitees = org.json.JSONObject(mine).getJSONObject("data").getJSONArray("booking_data").getJSONObject(0)
            .getJSONArray("bookings").getJSONObject(0).getJSONArray("invitees")
        // single fails the test if the invitee appears zero times or more than once.
        val alex = (0 until invitees.length()).map { invitees.getJSONObject(it) }.single { it.getString("name") == "Alex Tan" }
        assertEquals("Declined", alex.getString("status"))
    }

    @Test
    fun pastAndUpcomingKeepTheDayFilter() {
        val host = AppHost().signIn()
        // Same setup as filtersChangeWhatIsListed, with the filters applied in the other order.
        book(host, 7, LocalDateTime.now().minusDays(3).withHour(9).withMinute(0), 30, "Retro")
        bookings(host)
        assertEquals(listOf("Quarterly planning"), names(host))

        popup(host, R.id.llselectMonthFilter, R.id.tvWeek)        // the last seven days, upcoming only
        assertEquals(emptyList<String>(), names(host))
        popup(host, R.id.btnFilterBookings, R.id.tvPast)          // and past: still the last seven days
        assertEquals(listOf("Retro"), names(host))
    }

    @Test
    fun aCustomRangeKeepsItsDaysWestOfUtc() {
        val zone = TimeZone.getDefault()
        // In New York, UTC midnight of a chosen day is still the evening before locally; the label
        // and the list must still show the chosen days. The finally block restores the zone for
        // the other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            val host = bookings(AppHost().signIn())
            val days = listOf(LocalDate.now().plusDays(2), LocalDate.now().plusDays(4))
            pickRange(host, days)
            // The expected label is the two days, each as "dd, MMM yyyy", joined by a hyphen.
            val shown = days.joinToString("-") { it.format(org.threeten.bp.format.DateTimeFormatter.ofPattern("dd, MMM yyyy", Locale.getDefault())) }
            assertEquals(shown, host.view<TextView>(R.id.setCurrentMonth).text.toString())
            assertEquals(listOf("Quarterly planning"), names(host))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun thePersonPickerKeepsNamesAndIdsTogether() {
        val host = bookings(AppHost().signIn())
        open(host, "Quarterly planning")
        host.tap(R.id.continueBtnBookingSummary, 500)
        // Opened twice: one search row, and Done counts the two invitees.
        host.tap(R.id.llSelectPerson, 500).tap(R.id.llSelectPerson, 500)
        // Two invitee chips and a single search row: opening the picker twice does not add a
        // second search row.
        assertEquals(3, rows(host.view(R.id.tv_recycler)).size)
        host.tap(R.id.btnDone, 1000)
        assertTrue(host.texts().toString(), host.texts().contains("2 Arcc Spaces tenants selected"))

        // Confirm without a name, then backspace in the search row drops the last invitee.
        host.tap(R.id.llSelectPerson, 500)
        host.type(R.id.tvNameYourBooking, " ").tap(R.id.continueBtnBookingSummary, 1000)
        assertEquals("Please enter booking name", host.toast())
        val chips = rows(host.view(R.id.tv_recycler))
        // The first chip is the invitee expected to stay, and the second, the last invitee, the
        // one the delete key removes.
        val kept = texts(chips[0]).first()
        val dropped = texts(chips[1]).first()
        // A delete key in the search row removes the last chip.
        chips.last().findViewById<TextView>(R.id.etSearch).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        host.settle(500).tap(R.id.btnDone, 1000)
        // With one invitee left, the label uses the singular.
        assertTrue(host.texts().toString(), host.texts().contains("1 Arcc Spaces tenant selected"))
        // The name is restored so the save succeeds and the booking can be found again by name.
        host.type(R.id.tvNameYourBooking, "Quarterly planning").tap(R.id.continueBtnBookingSummary, 3000)
        assertEquals("Your booking has been updated.", host.toast())

        open(host, "Quarterly planning")
        host.tap(R.id.continueBtnBookingSummary, 300).tap(R.id.llSelectPerson, 500)
        val invitees = rows(host.view(R.id.inviteesRv)).map { texts(it) }.flatten()
        assertTrue(invitees.toString(), invitees.contains(kept) && !invitees.contains(dropped))
    }

    @Test
    fun theEditorKeepsToTheBookingsRoomAndItsFreeDays() {
        val host = AppHost().signIn()
        book(host, 4, LocalDateTime.now().plusDays(3).withHour(14).withMinute(0), 60, "Review")   // the booking's room, same day
        bookings(host)
        open(host, "Quarterly planning")
        host.tap(R.id.continueBtnBookingSummary, 500)

        // Another room is picked, then the location change is left unconfirmed.
        host.tap(R.id.llMeetingRoomLocation, 1000).tap(R.id.btnChooseRoom, 3000)
        rows(host.view(R.id.pickaMeetingRoomRv)).first { texts(it).contains("Collab Room") }
            .findViewById<View>(R.id.btnSeeDetailsAvailableRooms).performClick()
        host.settle(3000)
        // Backs out up to three times until the booking form's start row is visible again, leaving
        // the room change unconfirmed.
        repeat(3) { if (host.current.findViewById<View>(R.id.llStartTime)?.isShown != true) { host.current.onBackPressed(); host.settle(1500) } }

        // The start-time editor shows the booking's own room, where 02:00 PM is taken.
        host.tap(R.id.llStartTime, 3000)
        // The 02:00 PM start is drawn in the grey colour because the 14:00 booking made above
        // takes it in the booking's own room.
        val two = rows(host.view(R.id.startTimeRv)).first { texts(it).joinToString(" ") == "02:00 PM" }
        assertEquals(host.app.getColor(R.color.ashtone_greynew), two.findViewById<TextView>(R.id.startTimeTv).currentTextColor)

        // The date editor: with no unavailable day from the server, a Saturday is still not taken.
        host.current.onBackPressed()
        host.settle(2000).tap(R.id.llMeetingRoomDate, 3000)
        val editor = host.fragment<EditMeetingRoomFragments>()
        // An availableDates reply with no unavailable days is fed straight into the editor's
        // callback.
        editor.callBackFunction("""{"status":"success","unavailable_dates":[]}""", "availableDates")
        host.settle(500)
        // Finds the first Saturday after today; ISO day-of-week value 6 is Saturday.
        var saturday = LocalDate.now().plusDays(1)
        while (saturday.dayOfWeek.value != 6) saturday = saturday.plusDays(1)
        pickDay(host, saturday)
        // Tapping that Saturday does not make it the selected date.
        assertFalse(Navigator.selectedDateValue == saturday.toString())
    }

    // ---------------------------------------------------------------- helpers

    /** Picks the custom filter and the range [days] in the date-range picker, as the member taps them (picker days are UTC midnights). */
    private fun pickRange(host: AppHost, days: List<LocalDate>) {
        popup(host, R.id.llselectMonthFilter, R.id.tvCustom)
        val picker = host.fragment<MaterialDatePicker<*>>()
        // Reaches the picker's private dateSelector by reflection and calls its select(long)
        // method, as a tap on a day would.
        val selector = MaterialDatePicker::class.java.getDeclaredField("dateSelector").apply { isAccessible = true }.get(picker)
        val select = selector.javaClass.getMethod("select", java.lang.Long.TYPE)
        // Each day is passed as epoch milliseconds at UTC midnight.
        for (day in days) select.invoke(selector, day.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli())
        host.tap(com.google.android.material.R.id.confirm_button, 3000)
    }

    private fun bookings(host: AppHost): AppHost {
        // Passes the notification prompt and then the door-key prompt, if either is shown, before
        // opening bookings.
        if (host.current !is HomePageActivity) host.tap(R.id.yesNotifyMe, 3000)
        if (host.current !is HomePageActivity) host.tap(R.id.skipSaltoTokenBtn, 3000)   // alex: door key later
        return host.tap(R.id.manageBookingBottomLl, 3000)
    }

    private fun tab(host: AppHost, index: Int) {
        host.view<TabLayout>(R.id.tabs).getTabAt(index)!!.view.performClick()
        host.settle(3000)
    }

    private fun list(host: AppHost, page: Int): RecyclerView {
        val pager = host.view<ViewPager>(R.id.viewPager)
        // The page's fragment is obtained through the pager's adapter; the !! fails if its date
        // list has not been created yet.
        val fragment = pager.adapter!!.instantiateItem(pager, page) as ManageMeetingRoomFragments
        return fragment.managemeetingRoomsDateRv!!
    }

    private fun cards(host: AppHost, page: Int): List<View> =
        rows(list(host, page)).flatMap { rows(it.findViewById(R.id.rvBookingListing)) }

    /**
     * first throws NoSuchElementException when no card shows the name.
     */
    private fun card(host: AppHost, page: Int, name: String): View = cards(host, page).first { texts(it).contains(name) }

    /** The date headers and cards of a tab, as texts. */
    private fun shown(host: AppHost, page: Int): List<String> = rows(list(host, page)).flatMap { texts(it) }

    private fun names(host: AppHost): List<String> =
        cards(host, 0).map { it.findViewById<TextView>(R.id.tvTitleManageMeetingRoom).text.toString() }

    private fun open(host: AppHost, name: String) {
        card(host, 0, name).performClick()
        host.settle(2000)
    }

    private fun popup(host: AppHost, button: Int, option: Int) {
        host.tap(button, 300)
        // The option is clicked in the most recent popup window Robolectric has recorded for the
        // application.
        shadowOf(host.app).latestPopupWindow.contentView.findViewById<View>(option).performClick()
        host.settle(3000)
    }

    private fun pickDay(host: AppHost, day: LocalDate) {
        val calendar = host.view<CalendarView>(R.id.exThreeCalendar)
        calendar.scrollToMonth(YearMonth.from(day))
        host.settle(300)
        // Takes the first visible day text with the day's number and clicks its parent cell,
        // unless that parent is the calendar itself, in which case it clicks the text.
        cells(calendar).first { it.text == day.dayOfMonth.toString() }.let { (it.parent as? View)?.takeIf { p -> p.id != R.id.exThreeCalendar } ?: it }.performClick()
        host.settle(3000)
    }

    private fun cells(v: View): List<TextView> = when {
        // Only visible day texts count, so hidden day texts are never matched.
        v is TextView && v.id == R.id.exThreeDayText && v.visibility == View.VISIBLE -> listOf(v)
        v is ViewGroup -> (0 until v.childCount).flatMap { cells(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun pickTimes(host: AppHost, start: String, end: String) {
        // A row matches only when all its visible texts, joined by spaces, equal the wanted time.
        rows(host.view(R.id.startTimeRv)).first { texts(it).joinToString(" ") == start }.performClick()
        host.settle(3000)
        rows(host.view(R.id.endTimeRv)).first { texts(it).joinToString(" ") == end }.performClick()
        host.settle(500).tap(R.id.btnConfirmAvailableRooms, 2000)
    }

    /** The rows of a RecyclerView, laid out. */
    private fun rows(rv: RecyclerView): List<View> {
        // Measures 1080 pixels wide and up to 20000 tall, so the list lays out its rows at once
        // without scrolling; positions that still have no holder are dropped by mapNotNull.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        rv.layout(rv.left, rv.top, rv.left + 1080, rv.top + rv.measuredHeight)
        return (0 until (rv.adapter?.itemCount ?: 0)).mapNotNull { rv.findViewHolderForAdapterPosition(it)?.itemView }
    }

    private fun texts(v: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            // An invisible view is skipped along with everything inside it.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString().trim())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(v)
        return out
    }

    /** Another booking of the signed-in user, made on the server as from another device. */
    private fun book(host: AppHost, room: Int, from: LocalDateTime, minutes: Long, name: String) {
        // The server takes times with seconds, in yyyy-MM-dd HH:mm:ss form.
        val f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        val body = """{"meeting_room_id":"$room","booking_name":"$name","from_time":"${from.format(f)}","to_time":"${from.plusMinutes(minutes).format(f)}","id":"","invitees":"","additional_request":""}"""
        val reply = call(host, "POST", "confirm-booking", body)
        // The reply is the failure message, so a rejected booking shows the server's answer.
        assertTrue(reply, reply.contains("success"))
    }

    private fun unavailableStarts(host: AppHost, room: Int, day: String): String =
        org.json.JSONObject(call(host, "GET", "unavailable-start-times?roomId=$room&selectedDate=$day", null)).getJSONArray("unavailable_times").toString()

    private fun call(host: AppHost, method: String, path: String, json: String?): String =
        call(CommonMethods.getSavedPreferences(host.app, "device_token", ""), method, path, json)

    private fun call(token: String?, method: String, path: String, json: String?): String {
        val connection = URL(root + "api/" + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        if (token != null) connection.setRequestProperty("Authorization", "Bearer $token")
        connection.setRequestProperty("Accept", "application/json")
        if (json != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(json.toByteArray()) }
        }
        // For status 400 and above, the body is read from errorStream, because reading inputStream
        // there throws; callers get the error body as text.
        return (if (connection.responseCode < 400) connection.inputStream else connection.errorStream).bufferedReader().readText()
    }
}
