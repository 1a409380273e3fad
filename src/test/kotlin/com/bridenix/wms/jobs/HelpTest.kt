/*
 * Robolectric tests drive the help area of the app through AppHost. They cover the FAQ topic and
 * article lists with search, an article's related links and its link to the help desk, sending a
 * ticket with an attachment and its checks, and how the FAQ recovers from an empty or abandoned
 * load. Each test starts from home() and moves on with tap, type and settle. RecyclerView rows are
 * read through laidOut, row and column, which force a layout pass so that view holders exist
 * before their text is read.
 */
package com.bridenix.wms.jobs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bridenix.wms.AppHost
import com.bridenix.wms.R
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.activities.TicketSubmittedDialogActivity
import androidx.fragment.app.FragmentActivity
import android.view.WindowManager
import com.bridenix.wms.fragment.FaqFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HelpTest {
    /**
     * Runs before every test, so each test works against the server that AppHost prepares,
     * including the store that the last test locks.
     */
    @Before
    fun server() {
        AppHost.server()
    }

    /**
     * Every test builds its own host from this, already on the home page, rather than sharing one
     * between tests.
     */
    private fun home(): AppHost = AppHost().home()

    private fun laidOut(rv: RecyclerView): RecyclerView {
        // Measures exactly at the view's current size and lays it out at its current bounds, so
        // the adapter binds holders for the visible positions; without a layout pass
        // findViewHolderForAdapterPosition finds nothing.
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rv.height, View.MeasureSpec.EXACTLY))
        rv.layout(rv.left, rv.top, rv.right, rv.bottom)
        return rv
    }

    private fun row(rv: RecyclerView, i: Int): View {
        // Scrolling alone does not bind the target row, so a second layout pass follows before the
        // holder lookup; the !! fails the test if position i still has no holder, for example when
        // i is at or beyond itemCount.
        laidOut(rv).scrollToPosition(i)
        return laidOut(rv).findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** The text of [textId] in every row of [rv]. */
    private fun column(rv: RecyclerView, textId: Int): List<String> =
        (0 until laidOut(rv).adapter!!.itemCount).map { row(rv, it).findViewById<TextView>(textId).text.toString() }

    /**
     * Looks up the RecyclerView by id on the host's current screen, then reads the column from it.
     */
    private fun column(host: AppHost, id: Int, textId: Int) = column(host.view<RecyclerView>(id), textId)

    /**
     * The popular-articles list in order when no search is active; its first entry is the article
     * opened in articleShowsAnswerAndRelatedAndLeadsToTheHelpDesk.
     */
    private val popular = listOf("How do I add a colleague to my membership?", "How do I book a meeting room?",
        "How do I cancel a booking?", "How do I set up my mobile key?", "How are meeting room credits counted?")

    @Test
    fun faqListsTopicsAndArticlesSearchesAndStaysWithinATopic() {
        // The unfiltered topic and popular lists are checked first, so the later assertions show
        // what searching removes.
        val host = home().tap(R.id.faqSideNavigation, 3000)
        assertEquals(listOf("Membership", "Meeting rooms", "Door access", "Billing and credits"), column(host, R.id.allTopicsRv, R.id.tvTopics))
        assertEquals(popular, column(host, R.id.popularArticleRv, R.id.tvTopics))
        // Searching "credits" narrows the topics to one and lists two articles, one of which is
        // not among the five popular ones, so the search reaches beyond the popular list.
        host.type(R.id.searchingListing, "credits").settle(2500)
        assertEquals(listOf("Billing and credits"), column(host, R.id.allTopicsRv, R.id.tvTopics))
        assertEquals(listOf("How are meeting room credits counted?", "When are my credits renewed?"), column(host, R.id.popularArticleRv, R.id.tvTopics))
        // Opening the only topic left (position 0) shows its name as the header of the article
        // screen.
        row(host.view(R.id.allTopicsRv), 0).performClick()
        host.settle(2000)
        assertEquals("Billing and credits", host.view<TextView>(R.id.tvTitleArticle).text.toString())
        // Inside the topic, "meeting" keeps only that topic's matching article, so the search
        // stays within the chosen topic.
        host.type(R.id.searchingListing, "meeting").settle(2500)
        assertEquals(listOf("How are meeting room credits counted?"), column(host, R.id.popularArticleRv, R.id.tvTopics))
    }

    @Test
    fun faqSearchWithNoMatchShowsNoRecord() {
        val host = home().tap(R.id.faqSideNavigation, 3000)
        host.type(R.id.searchingListing, "zebra crossing").settle(2500)
        // Passing texts() as the message prints every visible text if the assertion fails.
        assertTrue(host.texts().toString(), host.texts().contains("No articles found"))
        // With no match, the whole topics section is hidden, not just emptied.
        assertFalse(host.view<View>(R.id.allTopicsLl).isShown)
    }

    @Test
    fun articleShowsAnswerAndRelatedAndLeadsToTheHelpDesk() {
        val host = home().tap(R.id.faqSideNavigation, 3000)
        row(host.view(R.id.popularArticleRv), 0).performClick()
        host.settle(2000)
        assertEquals("How do I add a colleague to my membership?", host.view<TextView>(R.id.articleTitle).text.toString())
        assertTrue(host.view<TextView>(R.id.articleDescription).text.startsWith("Ask your company's main contact"))
        // The click below goes to the tvRelatedTopics view inside the row, not to the row itself.
        assertEquals(listOf("Can I bring guests?"), column(host, R.id.relatedTopicRv, R.id.tvRelatedTopics))
        row(host.view(R.id.relatedTopicRv), 0).findViewById<View>(R.id.tvRelatedTopics).performClick()
        host.settle(2000)
        assertEquals("Can I bring guests?", host.view<TextView>(R.id.articleTitle).text.toString())
        // The relation runs both ways: the related article lists the first article back.
        assertEquals(listOf("How do I add a colleague to my membership?"), column(host, R.id.relatedTopicRv, R.id.tvRelatedTopics))
        // The submit-ticket link returns to HomePageActivity with the ticket form's submit button
        // on screen.
        host.tap(R.id.submitTicketPage, 3000)
        assertTrue(host.current is HomePageActivity)
        assertTrue(host.view<View>(R.id.btnSubmitTicket).isShown)
    }

    @Test
    fun newTicketWithAttachmentIsSentAndListedWithItsDetails() {
        val host = home().tap(R.id.helpDeskBottomLl, 3000)
        assertTrue(host.texts().containsAll(listOf("New Ticket", "My tickets")))
        val spinner = host.view<Spinner>(R.id.spinnerTopic)
        // Position 3 chosen below is "Door access", the fourth topic in this order.
        assertEquals(listOf("Facilities", "IT and Wi-Fi", "Billing", "Door access"), (0 until spinner.count).map { spinner.getItemAtPosition(it).toString() })
        spinner.setSelection(3)
        host.type(R.id.etSubject, "Card reader at Raffles Place").type(R.id.etDescription, "The reader by the lift does not respond.")
        // Tapping the attachment row starts an external intent. host.external.last() is taken as
        // that request, and receiveResult answers it with RESULT_OK and the temp file's Uri, as if
        // a picker had returned it.
        host.tap(R.id.tvAttachment, 500)
        val file = File.createTempFile("reader", ".txt").apply { writeText("photo of the reader"); deleteOnExit() }
        shadowOf(host.current).receiveResult(host.external.last(), Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertEquals(file.name, host.view<TextView>(R.id.tvAttachment).text.toString())
        host.tap(R.id.btnSubmitTicket, 3000)
        assertTrue(host.current is TicketSubmittedDialogActivity)
        assertTrue(host.texts().contains("Ticket submitted!"))
        host.current.onBackPressed()
        host.settle(3000).tap(R.id.rlMyTickets, 1500)
        val dates = host.view<RecyclerView>(R.id.ticketsRv)
        // Tickets are grouped by date; exactly one date row is expected, today's, in the English
        // dd MMM yyyy pattern.
        assertEquals(listOf(SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(Date())), column(dates, R.id.tvDate))
        // Each date row holds its own inner list of that day's tickets.
        val tickets = row(dates, 0).findViewById<RecyclerView>(R.id.innerRecycler)
        // The ticket title puts the status in parentheses before the ticket number.
        assertEquals(listOf("(Open) Ticket #2"), column(tickets, R.id.titleStatus))
        assertEquals(listOf("Card reader at Raffles Place"), column(tickets, R.id.tvDescription))
        row(tickets, 0).performClick()
        host.settle(3000)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Ticket #2", "Open", "Card reader at Raffles Place",
            "The reader by the lift does not respond.", "Attachments", file.name)))
    }

    @Test
    fun ticketWithoutSubjectOrDescriptionIsNotSent() {
        val host = home().tap(R.id.helpDeskBottomLl, 3000)
        // The subject is checked before the description, so a form with only a description gets
        // the subject message.
        host.type(R.id.etDescription, "The reader by the lift does not respond.").tap(R.id.btnSubmitTicket, 2000)
        assertEquals("Please enter subject", host.toast())
        // A description of only spaces counts as missing.
        host.type(R.id.etSubject, "Card reader").type(R.id.etDescription, "  ").tap(R.id.btnSubmitTicket, 2000)
        assertEquals("Please enter description", host.toast())
        // Neither attempt leaves the form, and My tickets still shows the empty message, so no
        // ticket was created.
        assertTrue(host.current is HomePageActivity)
        host.tap(R.id.rlMyTickets, 1500)
        assertTrue(host.texts().toString(), host.texts().contains("No tickets yet"))
    }

    private fun touchBlocked(host: AppHost) =
        host.current.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE != 0

    @Test
    fun faqAnsweredEmptyOrLeftWhileLoadingLeavesTheAppUsable() {
        val host = home().tap(R.id.faqSideNavigation, 3000)
        // The FAQ fragment is found by its "faq" tag so that its callback can be called directly.
        val faq = (host.current as FragmentActivity).supportFragmentManager.findFragmentByTag("faq") as FaqFragment
        // a request whose reply has an empty body
        faq.showProgressBar(true)
        // The empty reply reaches the topics callback while the progress state is on; the test
        // expects the window to be touchable again afterwards.
        faq.callBackFunction("", "getArticlesTopics")
        host.settle(200)
        assertFalse(touchBlocked(host))
        // the FAQ left while its topics load (the server holds its replies meanwhile)
        val store = AppHost.store()
        // The store's lock is held across both taps, so the FAQ is left for the events tab before
        // any topic reply arrives; the replies come after the lock is released.
        synchronized(store) { host.tap(R.id.faqSideNavigation, 0).tap(R.id.eventsBottomLl, 1000) }
        host.settle(1500)
        assertFalse(touchBlocked(host))
    }
}
