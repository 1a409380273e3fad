/*
 * Walks the meeting-room booking flow on the home page under Robolectric with native graphics. It
 * covers choosing a workspace, picking a date and times, searching free rooms, the room schedule,
 * the booking summary and confirmation. The @Before method resets the server and the static
 * selections that MeetingRoomsFragment and Navigator keep. RecyclerView and CalendarView helpers
 * measure and lay out views by hand so rows exist to find and click, then tests assert on texts,
 * toasts, list sizes and the current activity. Some tests pass a crafted JSON reply straight to a
 * screen's callBackFunction, to reach server answers the seeded data does not give.
 */
package com.bridenix.wms.jobs

import com.bridenix.wms.fragment.FaqFragment
import com.bridenix.wms.activities.HomePageActivity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bridenix.wms.AppHost
import com.bridenix.wms.R
import com.bridenix.wms.fragment.MeetingRoomsFragment
import com.bridenix.wms.requests.responses.LoginRequest
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.Navigator
import android.widget.LinearLayout
import android.widget.TextView
import com.kizitonwose.calendarview.CalendarView
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.text.Spanned
import android.text.style.ClickableSpan
import com.bridenix.wms.activities.PrivacyPolicyActivity
import com.bridenix.wms.activities.BookingConfirmedDialogActivity
import com.bridenix.wms.activities.MeetingRoomBookingSummaryActivity
import org.robolectric.Shadows.shadowOf
import com.bridenix.wms.fragment.RoomScheduleFragments
import com.bridenix.wms.fragment.SelectDateAndTimeFragment
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BookingTest {
    @Before
    fun server() {
        AppHost.server()
        // The app keeps the chosen workspace, the one-time dialog flag and the picked times in statics: a new process starts without them.
        MeetingRoomsFragment.passAddressValue = null
        MeetingRoomsFragment.defaultAddressValue = null
        Navigator.openDialogManageBookingOnce = true
        Navigator.selectedDateValue = ""
        Navigator.startTimeValue = ""
        Navigator.endTimeValue = ""
    }

    /**
     * Every booking test starts here: signed in as the given account (AppHost.USER by default),
     * past the notification choice, on the meeting-rooms tab.
     */
    private fun meetingRooms(email: String = AppHost.USER): AppHost =
        AppHost().signIn(email).tap(R.id.yesNotifyMe, 3000).tap(R.id.meetingRoomsBottomll, 1500)

    /** Taps row [index] of the RecyclerView [id] (or the view [child] inside it). */
    private fun AppHost.tapRow(id: Int, index: Int, child: Int = 0, settleMillis: Long = 1500): AppHost {
        val rv = view<RecyclerView>(id)
        // The list is measured at a fixed width and a bounded height, then laid out, so its view
        // holders are bound before the lookup. A row below that height has no holder, and the test
        // fails with "no row".
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, rv.measuredWidth, rv.measuredHeight)
        val item = rv.findViewHolderForAdapterPosition(index)?.itemView ?: throw AssertionError("no row $index")
        // A child of 0 means the row itself; otherwise it is the view with that id inside the row,
        // such as a details button.
        val target = if (child == 0) item else item.findViewById<View>(child)
        target.performClick()
        return settle(settleMillis)
    }

    /** The day cell of [date] in the calendar [id], after moving it to that month as a swipe does. */
    private fun AppHost.dayCell(id: Int, date: LocalDate): View {
        val calendar = view<CalendarView>(id)
        // scrollToMonth brings the target month's rows into the calendar before the cells are
        // collected.
        calendar.scrollToMonth(YearMonth.of(date.year, date.monthValue))
        val cells = ArrayList<View>()
        for (r in 0 until calendar.childCount) {
            val row = calendar.getChildAt(r) as? LinearLayout ?: continue
            // Only LinearLayout rows that are direct children of the calendar and hold no legend
            // count as day rows, so the legend header is skipped.
            if (row.parent !== calendar || row.findViewById<View>(R.id.legendLayout) != null) continue
            for (c in 0 until row.childCount) cells.add(row.getChildAt(c))
        }
        // A day number can occur more than once among the cells, so only a cell whose day text is
        // visible and equals the day matches. If none does, first throws and the test fails.
        return cells.first { val t = it.findViewById<TextView>(R.id.exThreeDayText); t.visibility == View.VISIBLE && t.text == date.dayOfMonth.toString() }
    }

    private fun AppHost.tapDay(id: Int, date: LocalDate): AppHost { dayCell(id, date).performClick(); return settle(1500) }

    /** The row of [id] whose text shows [time] ("10:00 AM"). */
    private fun AppHost.timeRow(id: Int, time: String): Int {
        val rv = view<RecyclerView>(id)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, rv.measuredWidth, rv.measuredHeight)
        for (i in 0 until rowCount(id)) {
            val item = rv.findViewHolderForAdapterPosition(i)?.itemView ?: continue
            // The row label is the start-time text, a space and the AM/PM text, so "10:00" and
            // "AM" give "10:00 AM". The first matching index is returned.
            val text = item.findViewById<TextView>(R.id.startTimeTv).text.toString() + " " + item.findViewById<TextView>(R.id.startTimeTvAMPM).text
            if (text == time) return i
        }
        // If no bound row matches, the error names the list by its resource entry name.
        throw AssertionError("no $time in ${app.resources.getResourceEntryName(id)}")
    }

    /** The first Monday to Friday after the days that seed.json books (today + 2 and + 3). */
    private fun nextWeekday(): LocalDate {
        var day = LocalDate.now().plusDays(4)
        // dayOfWeek values 6 and 7 are Saturday and Sunday, so they are stepped over. If today + 4
        // is a Saturday, the result is the Monday two days later.
        while (day.dayOfWeek.value > 5) day = day.plusDays(1)
        return day
    }

    /**
     * Counts the adapter's items, not laid-out rows, and gives 0 while no adapter is set.
     */
    private fun AppHost.rowCount(id: Int) = view<RecyclerView>(id).adapter?.itemCount ?: 0

    /** Hands the result of [child], which has just finished, back to the screen under it, as the system does. */
    private fun AppHost.handBack(child: Activity): Activity {
        // The code and intent are read from the finished child's shadow before the settle. After
        // it, whatever screen is current receives them through receiveResult, as its
        // onActivityResult would.
        val code = shadowOf(child).resultCode
        val data = shadowOf(child).resultIntent
        settle(500)
        shadowOf(current).receiveResult(Intent(app, child.javaClass), code, data)
        // Returning the new current screen lets confirmBooking pass a result back through two
        // screens in one expression.
        return current
    }

    /** Pick date → [day], [start] to [end] → search: the rooms listed as free. */
    private fun AppHost.searchRooms(day: LocalDate, start: String, end: String): List<String> {
        // Must start on the meeting-rooms tab with a workspace set. It returns the free rooms'
        // names in list order.
        tap(R.id.pickDateCard, 2500)
        tapDay(R.id.exThreeCalendar, day)
        tapRow(R.id.startTimeRv, timeRow(R.id.startTimeRv, start))
        tapRow(R.id.endTimeRv, timeRow(R.id.endTimeRv, end))
        tap(R.id.btnSearchAvailableRooms, 2500)
        return roomNames(R.id.availableRoomsRv)
    }

    private fun AppHost.roomNames(id: Int): List<String> {
        val rv = view<RecyclerView>(id)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, rv.measuredWidth, rv.measuredHeight)
        // The !! fails the test if a counted row was not bound within the laid-out height.
        return (0 until rowCount(id)).map { rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvAvailableRoomsName).text.toString() }
    }

    /**
     * A day text counts as disabled when its color is either of the two greys. The tests use this
     * for past and weekend days.
     */
    private fun AppHost.isGrey(v: TextView) = v.currentTextColor == app.getColor(R.color.ashtone_greynew) || v.currentTextColor == app.getColor(R.color.ashtone_grey)

    @Test
    fun chooseWorkspace() {
        val host = meetingRooms()
        assertTrue(host.texts().containsAll(listOf("Raffles Place", "Central Singapore, Singapore")))  // the server's default
        // The first tap on the workspace row shows a one-time dialog, and closing it lists the
        // regions.
        host.tap(R.id.workspacell)
        assertTrue(host.texts().contains("Choose your workspace"))
        host.tap(R.id.closeBtn, 2000)
        assertTrue(host.texts().containsAll(listOf("Central Singapore", "West Singapore", "Kuala Lumpur")))
        host.tapRow(R.id.availableLocationsRv, 1, settleMillis = 2000)
        // Row 1 of the regions lists its sites (one here), and picking that site makes it the
        // workspace.
        assertEquals(1, host.rowCount(R.id.availableLocationsSiteRv))
        host.tapRow(R.id.availableLocationsSiteRv, 0, settleMillis = 2000)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("One-North", "West Singapore, Singapore")))
        host.screenshot("meeting-rooms")

        host.tap(R.id.workspacell, 2000)   // no dialog the second time
        // The site search finds a site outside the region chosen before.
        host.type(R.id.edtSearchSite, "George").settle(2500)
        assertTrue(host.texts().toString(), host.texts().contains("Georgetown"))
        host.tapRow(R.id.availableLocationsSiteRv, 0, settleMillis = 2000)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Georgetown", "Penang, Malaysia")))

        // useMyDefaulWorkSpaceLl goes back to the server's default workspace.
        host.tap(R.id.workspacell, 2000).tap(R.id.useMyDefaulWorkSpaceLl, 2500)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Raffles Place", "Central Singapore, Singapore")))
    }

    @Test
    fun datesAndScheduleNeedAWorkspace() {
        // A member whose account has no site yet: the server has no default workspace for them.
        val seed = AppHost.seed()
        // The seed is changed before meetingRooms signs in, so the server treats the account as
        // having no site from the start.
        seed.users.first { it.email == AppHost.USER }.site_ids.clear()
        val host = meetingRooms()
        assertFalse(host.texts().contains("Raffles Place"))
        host.tap(R.id.pickDateCard)
        assertEquals("Please select workspace", host.toast())
        assertTrue(host.texts().contains("Pick a date and time"))
        // Clearing the last toast keeps the second check from passing on the first toast.
        ShadowToast.reset()
        host.tap(R.id.seeRoomScheduleCard)
        assertEquals("Please select workspace", host.toast())
    }

    @Test
    fun findFreeRoomForDateAndTime() {
        val host = meetingRooms()
        host.tap(R.id.pickDateCard, 2500)
        val today = LocalDate.now()
        // Yesterday falls in the shown month only when today is not the 1st, so the grey check is
        // skipped on the 1st.
        if (today.dayOfMonth > 1) assertTrue(host.isGrey(host.dayCell(R.id.exThreeCalendar, today.minusDays(1)).findViewById(R.id.exThreeDayText)))
        val day = nextWeekday()
        host.tapDay(R.id.exThreeCalendar, day)
        // The date header is matched by its end: the day padded to two digits, a comma and the
        // year, so day 7 gives "07, " followed by the year.
        assertTrue(host.texts().toString(), host.texts().any { it.endsWith(day.dayOfMonth.toString().padStart(2, '0') + ", " + day.year) })
        host.tapRow(R.id.startTimeRv, host.timeRow(R.id.startTimeRv, "10:00 AM"))
        assertTrue(host.texts().contains("START: 10:00 AM"))
        host.tapRow(R.id.endTimeRv, host.timeRow(R.id.endTimeRv, "11:00 AM"))
        assertTrue(host.texts().contains("END: 11:00 AM"))
        host.screenshot("pick-date")
        host.tap(R.id.btnSearchAvailableRooms, 2500)
        // Two rooms are free for this hour on this day in the seeded data.
        assertEquals(2, host.rowCount(R.id.availableRoomsRv))
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("10:00 AM - 11:00 AM", "Whiteboard", "Wi-Fi")))
        assertTrue(host.texts().toString(), host.texts().any { it.endsWith(" seats") } && host.texts().any { it.startsWith("SGD ") })
        host.screenshot("available-rooms")
        val room = host.roomNames(R.id.availableRoomsRv)[0]
        host.tapRow(R.id.availableRoomsRv, 0, R.id.seeDetailLl, 2500)
        assertTrue(host.texts().toString(), host.texts().contains(room))
        val info = host.view<TextView>(R.id.additionalInfoTv).text.toString()
        // The additional info must be non-empty and hold no '<', so markup from the server is
        // shown rendered, not as raw tags.
        assertTrue(info, info.isNotEmpty() && '<' !in info)
        host.tap(R.id.btnSelectAvailableRooms2, 3000)
        assertTrue(host.current.javaClass.simpleName, host.current is MeetingRoomBookingSummaryActivity)
        assertTrue(host.texts().containsAll(listOf(room, "10:00 AM - 11:00 AM")))
    }

    @Test
    fun pickDateMistakes() {
        val host = meetingRooms()
        host.tap(R.id.pickDateCard, 2500)
        host.tap(R.id.rlEndTimeSet)
        // Tapping the end time before any start time only shows a toast.
        assertEquals("Select start time", host.toast())
        host.tapDay(R.id.exThreeCalendar, nextWeekday())
        host.tapRow(R.id.startTimeRv, host.timeRow(R.id.startTimeRv, "10:00 AM"))
        host.tapRow(R.id.endTimeRv, host.timeRow(R.id.endTimeRv, "10:00 AM"))   // the start itself
        host.tapRow(R.id.endTimeRv, host.timeRow(R.id.endTimeRv, "09:30 AM"))   // before the start
        // Neither the start time itself nor an earlier time is taken as the end, so the label
        // still asks for one and the search is refused.
        assertTrue(host.texts().contains("SELECT END TIME"))
        host.tap(R.id.btnSearchAvailableRooms)
        assertEquals("Please select end time", host.toast())
        assertTrue(host.texts().contains("Search available rooms"))
    }

    @Test
    fun bookFromRoomSchedule() {
        val host = meetingRooms()
        host.tap(R.id.seeRoomScheduleCard, 2500)
        host.tap(R.id.rlDateSet)
        // The schedule's date picker needs a room first.
        assertEquals("Select Room", host.toast())
        assertEquals(2, host.rowCount(R.id.pickaMeetingRoomRv))
        // Two rooms are listed, and the details button of row 1 selects that room.
        host.tapRow(R.id.pickaMeetingRoomRv, 1, R.id.btnSeeDetailsAvailableRooms)
        assertTrue(host.texts().contains("Collab Room"))
        host.tap(R.id.rlDateSet, 2500)
        host.tapDay(R.id.exThreeCalendar, nextWeekday())
        host.tapRow(R.id.startTimeRv, host.timeRow(R.id.startTimeRv, "02:00 PM"))
        host.tap(R.id.btnConfirmAvailableRooms)
        // Confirming with only a start time is refused by toast.
        assertEquals("Please select end time", host.toast())
        host.tapRow(R.id.endTimeRv, host.timeRow(R.id.endTimeRv, "03:30 PM"))
        host.tap(R.id.btnConfirmAvailableRooms, 3000)
        assertTrue(host.current is MeetingRoomBookingSummaryActivity)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Collab Room", "02:00 PM - 03:30 PM", "7.5")))  // 1.5 h at 5 credits
    }

    @Test
    fun confirmBooking() {
        val host = meetingRooms()
        val day = nextWeekday()
        val room = host.searchRooms(day, "10:00 AM", "11:00 AM")[0]
        host.tapRow(R.id.availableRoomsRv, 0, R.id.btnSeeDetailsAvailableRooms, 3000)
        val credits = host.view<TextView>(R.id.tvCreditsRequired).text.toString()
        // The first free room is taken, and which of the two rooms comes first isn't fixed, so
        // both hourly credit values are accepted.
        assertTrue(credits, credits == "6.0" || credits == "5.0")   // one hour of Raffles Suite, or of Collab Room
        // The remaining credits shown are 25 minus the required amount, compared as
        // Double.toString, so 6.0 gives "19.0".
        assertEquals((25 - credits.toDouble()).toString(), host.view<TextView>(R.id.tvCreditsRequiredRemaining).text.toString())
        host.type(R.id.etNameYourBooking, "Design review")
        host.tap(R.id.llSelectPerson, 1000)
        // The guest search box sits in the first row of tv_recycler, so it is reached through that
        // row's holder rather than by id on the screen.
        host.view<RecyclerView>(R.id.tv_recycler).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(R.id.etSearch).setText("sarah")
        host.settle(2000)
        host.tapRow(R.id.guestSuggestionRv, 0)
        assertTrue(host.texts().toString(), host.texts().contains("Sarah Ong"))   // a chip
        host.tap(R.id.btnDone, 1000)
        assertTrue(host.texts().toString(), host.texts().contains("1 Cowork Hub tenant selected"))
        host.screenshot("booking-summary")
        val terms = host.view<TextView>(R.id.tvTermsNCondition)
        (terms.text as Spanned).getSpans(0, terms.text.length, ClickableSpan::class.java)[0].onClick(terms)
        host.settle(2500)
        assertTrue(host.current is PrivacyPolicyActivity)
        assertTrue(host.texts().toString(), host.texts().contains("$room terms of use"))
        host.tap(R.id.hamburger, 1000)
        // Back on the summary, the terms box is ticked and the booking is sent.
        host.tap(R.id.checkTnc, 200).tap(R.id.continueBtnBookingSummary, 3000)
        assertTrue(host.current.javaClass.simpleName, host.current is BookingConfirmedDialogActivity)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Booking confirmed!", "Credits used", credits)))
        host.screenshot("booking-confirmed")
        val dialog = host.current
        host.view<View>(R.id.tvBookAnotherMeetingRoomTitleMsg).performClick()
        // Book another finishes the dialog. The first handBack gives its result to the summary,
        // and the second gives the summary's result to the screen under it.
        host.handBack(host.handBack(dialog))
        host.settle(2000)
        assertTrue(host.texts().toString(), host.texts().contains("See room schedule"))
        // The booked room is no longer offered for the same slot.
        assertFalse(host.searchRooms(day, "10:00 AM", "11:00 AM").contains(room))

        // The invitee's notifications, read through the app's own client with the invitee's sign-in.
        val api = APIConfig().apiClientPost
        // The invitee signs in with the seeded password through the app's own API client, and the
        // reply's access_token is used for the notifications call.
        val token = api.login(LoginRequest("sarah.ong@example.com", AppHost.PASSWORD, "android", "", "", "")).execute().body()!!.access_token
        val notifications = api.getNotifications("Bearer $token", "1", "").execute().body()!!
        // The notifications body is a string, so it is searched for the booking name typed above.
        assertTrue(notifications, notifications.contains("Design review"))
    }

    @Test
    fun bookingSummaryMistakes() {
        val host = meetingRooms("raj.kumar@example.com")   // 1 credit, workspace KL Sentral
        host.searchRooms(nextWeekday(), "09:00 AM", "10:00 AM")
        host.tapRow(R.id.availableRoomsRv, 0, R.id.btnSeeDetailsAvailableRooms, 3000)
        assertTrue(host.texts().toString(), host.texts().contains("INSUFFICIENT CREDITS"))
        val summary = host.current
        ShadowToast.reset()
        host.tap(R.id.continueBtnBookingSummary)   // terms not ticked: nothing is sent
        assertSame(summary, host.current)
        assertEquals("", host.toast())
        host.tap(R.id.checkTnc, 200).tap(R.id.continueBtnBookingSummary)
        // Once the terms are ticked, the empty booking name is caught next.
        assertEquals("Please enter your booking name", host.toast())
        host.type(R.id.etNameYourBooking, "Team sync").tap(R.id.continueBtnBookingSummary, 3000)
        // The server refuses for lack of credits, and the summary stays on screen.
        assertTrue(host.toast(), host.toast().startsWith("Insufficient credits"))
        assertSame(summary, host.current)
    }


    @Test
    fun summaryCarriesTheHoursAndAGuestSearchWithoutListClearsTheSuggestions() {
        val host = meetingRooms()
        host.searchRooms(nextWeekday(), "10:00 AM", "11:30 AM")
        host.tapRow(R.id.availableRoomsRv, 0, R.id.btnSeeDetailsAvailableRooms, 3000)
        val summary = host.current as MeetingRoomBookingSummaryActivity
        assertEquals("1:30", summary.booking_hours)   // what confirm-booking sends as booking_hours
        host.tap(R.id.llSelectPerson, 1000)
        host.view<RecyclerView>(R.id.tv_recycler).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(R.id.etSearch).setText("sarah")
        host.settle(2000)
        // One suggestion comes from the real search before the crafted reply arrives.
        assertEquals(1, host.rowCount(R.id.guestSuggestionRv))
        summary.callBackFunction("{\"status\":\"fail\",\"message\":\"\"}", "findusers")   // a search answer without a data list
        host.settle(500)
        // A fail reply with no data list empties the suggestions instead of keeping the last
        // results.
        assertEquals(0, host.rowCount(R.id.guestSuggestionRv))
    }

    @Test
    fun changingScreenWithRemovingDropsTheDateAndTimeSelection() {
        val host = meetingRooms()
        host.searchRooms(nextWeekday(), "10:00 AM", "11:00 AM")
        val home = host.current as HomePageActivity
        // Called directly, so the test checks what this method leaves on the back stack.
        home.changeFragmentWithRemoving(FaqFragment(), "faq")
        host.settle(1500)
        val fm = home.supportFragmentManager
        val names = (0 until fm.backStackEntryCount).map { fm.getBackStackEntryAt(it).name }
        assertFalse(names.toString(), names.contains("selectdatetime"))
        // No selectdatetime entry is left and faq is last, so leaving this way drops the date and
        // time screen and its selection.
        assertEquals(names.toString(), "faq", names.last())
    }

    private fun nextSaturday(): LocalDate {
        // Starts from tomorrow, so today is never returned even on a Saturday, and steps to
        // dayOfWeek 6.
        var day = LocalDate.now().plusDays(1)
        while (day.dayOfWeek.value != 6) day = day.plusDays(1)
        return day
    }

    @Test
    fun pickDateOffersNoWeekendNorUnavailableEndTime() {
        val host = meetingRooms()
        host.tap(R.id.pickDateCard, 2500)
        // The server names no unavailable day (as on the first of a month): a Saturday is still greyed and not taken.
        host.fragment<SelectDateAndTimeFragment>().callBackFunction("""{"status":"success","unavailable_dates":[]}""", "availableDates")
        host.settle(500)
        val saturday = nextSaturday()
        assertTrue(host.isGrey(host.dayCell(R.id.exThreeCalendar, saturday).findViewById(R.id.exThreeDayText)))
        host.tapDay(R.id.exThreeCalendar, saturday)
        // The Saturday stays grey, and a tap on it does not set Navigator.selectedDateValue to
        // that date.
        assertFalse(Navigator.selectedDateValue == saturday.toString())
        host.tapDay(R.id.exThreeCalendar, nextWeekday())
        host.tapRow(R.id.startTimeRv, host.timeRow(R.id.startTimeRv, "10:00 AM"))
        // The server has no free end time for this start.
        host.fragment<SelectDateAndTimeFragment>().callBackFunction("""{"status":"success","all_times":["10:30 AM","11:00 AM"],"available_end_times":[]}""", "availableEndTimes")
        host.settle(500)
        host.tapRow(R.id.endTimeRv, host.timeRow(R.id.endTimeRv, "11:00 AM"))
        // With no available end times, the 11:00 AM row is listed but not taken: endTimeValue
        // stays empty.
        assertEquals("", Navigator.endTimeValue)
        assertTrue(host.texts().contains("SELECT END TIME"))
    }

    @Test
    fun roomScheduleOffersNoWeekendNorUnavailableEndTime() {
        val host = meetingRooms()
        host.tap(R.id.seeRoomScheduleCard, 2500)
        host.tapRow(R.id.pickaMeetingRoomRv, 1, R.id.btnSeeDetailsAvailableRooms)
        host.tap(R.id.rlDateSet, 2500)
        val saturday = nextSaturday()
        host.tapDay(R.id.exThreeCalendar, saturday)
        // The date label staying SELECT DATE shows the tap was refused.
        assertEquals("SELECT DATE", host.view<TextView>(R.id.setDate).text.toString())
        if (LocalDate.now().dayOfMonth > 1) {   // a day gone is on the server's list
            host.tapDay(R.id.exThreeCalendar, LocalDate.now().minusDays(1))
            assertEquals("SELECT DATE", host.view<TextView>(R.id.setDate).text.toString())
        }
        // The same reply with no unavailable dates as in the pick-date test: weekends must still
        // be refused on the schedule screen.
        host.fragment<RoomScheduleFragments>().callBackFunction("""{"status":"success","unavailable_dates":[]}""", "availableDates")
        host.settle(500)
        assertTrue(host.isGrey(host.dayCell(R.id.exThreeCalendar, saturday).findViewById(R.id.exThreeDayText)))
        host.tapDay(R.id.exThreeCalendar, saturday)
        assertEquals("SELECT DATE", host.view<TextView>(R.id.setDate).text.toString())
        host.tapDay(R.id.exThreeCalendar, nextWeekday())
        host.tapRow(R.id.startTimeRv, host.timeRow(R.id.startTimeRv, "02:00 PM"))
        host.fragment<RoomScheduleFragments>().callBackFunction("""{"status":"success","all_times":["02:30 PM","03:00 PM"],"available_end_times":[]}""", "availableEndTimes")
        host.settle(500)
        host.tapRow(R.id.endTimeRv, host.timeRow(R.id.endTimeRv, "03:00 PM"))
        host.tap(R.id.btnConfirmAvailableRooms)
        // An end time the reply does not offer is not kept, so confirming asks for one.
        assertEquals("Please select end time", host.toast())
    }

    @Test
    fun roomSchedulePicksOutliveAPauseAfterTheLocationPicker() {
        val host = meetingRooms()
        host.tap(R.id.seeRoomScheduleCard, 2500)
        host.tap(R.id.fetchSiteRl, 2500)
        host.current.onBackPressed()
        // Opening the location picker and backing out before picking takes the schedule screen
        // through a pause and a return.
        host.settle(2500)
        host.tapRow(R.id.pickaMeetingRoomRv, 1, R.id.btnSeeDetailsAvailableRooms)
        host.tap(R.id.rlDateSet, 2500)
        host.tapDay(R.id.exThreeCalendar, nextWeekday())
        host.tapRow(R.id.startTimeRv, host.timeRow(R.id.startTimeRv, "02:00 PM"))
        host.tapRow(R.id.endTimeRv, host.timeRow(R.id.endTimeRv, "03:30 PM"))
        // The app goes to the background and comes back.
        host.controller.pause().stop()
        host.controller.restart().resume()
        host.settle(1000)
        host.tap(R.id.btnConfirmAvailableRooms, 3000)
        assertTrue(host.current.javaClass.simpleName, host.current is MeetingRoomBookingSummaryActivity)
        // The room, date and times picked before going to the background still reach the summary.
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Collab Room", "02:00 PM - 03:30 PM")))
    }

    @Test
    fun roomScheduleSurvivesRecreationAndALeftSearchStaysQuiet() {
        val host = meetingRooms()
        host.tap(R.id.seeRoomScheduleCard, 2500)
        host.controller.recreate()   // a rotation
        // The schedule list must fill again after recreation before the checks run.
        host.settle(2000).until { feedSize() > 0 }
        assertTrue(host.current is HomePageActivity)
        assertTrue(host.feedSize() > 0)

        // A search typed on the workspace screen, which is left before it runs.
        val errors = ArrayList<Throwable>()
        val before = Thread.getDefaultUncaughtExceptionHandler()
        // The default handler is swapped to collect any exception thrown after the workspace
        // screen is left while its search is pending. The finally block restores the old handler
        // so later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> errors.add(e) }
        try {
            host.tap(R.id.meetingRoomsBottomll, 1500).tap(R.id.workspacell, 1500).tap(R.id.closeBtn, 2000)
            host.type(R.id.edtSearchSite, "George")
            host.current.onBackPressed()
            host.settle(1500)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
        // An empty list means leaving the screen with a pending search raised nothing.
        assertEquals(emptyList<Throwable>(), errors)
    }
}
