package com.bridenix.wms.jobs

import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bridenix.wms.AppHost
import com.bridenix.wms.R
import com.bridenix.wms.activities.EventListingActivity
import com.bridenix.wms.activities.WebActivity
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
        mainThreadCallbacks()
        AppHost.server()
    }

    /** On a phone Retrofit hands its callbacks to the main thread; it knows a phone by java.vm.name "Dalvik". */
    private fun mainThreadCallbacks() {
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try { retrofit2.Retrofit.Builder() } finally { System.setProperty("java.vm.name", vm) }
    }

    private fun home(): AppHost = AppHost().signIn().tap(R.id.yesNotifyMe, 3000)

    private fun list(host: AppHost, id: Int): RecyclerView {
        val rv = host.view<RecyclerView>(id)
        println("rv ${rv.width}x${rv.height}")
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rv.height, View.MeasureSpec.EXACTLY))
        rv.layout(rv.left, rv.top, rv.right, rv.bottom)
        return rv
    }

    private fun row(host: AppHost, id: Int, i: Int): View {
        val rv = list(host, id)
        rv.scrollToPosition(i)
        list(host, id)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun rowText(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun eventsListPagesFiltersAndOpensAnEventsPage() {
        val host = home().tap(R.id.eventsBottomLl, 3000)
        val rv = list(host, R.id.eventsRv)
        assertEquals(4, rv.adapter!!.itemCount)
        assertEquals("Founders' Breakfast", rowText(row(host, R.id.eventsRv, 0), R.id.eventTitle))
        rv.scrollBy(0, 5000)
        host.settle(3000)
        assertEquals(7, list(host, R.id.eventsRv).adapter!!.itemCount)
        val spinner = host.view<Spinner>(R.id.countryDropdown)
        assertEquals(listOf("Select", "Singapore", "Malaysia"), (0 until spinner.count).map { spinner.getItemAtPosition(it).toString() })
        spinner.setSelection(2)
        host.settle(3000)
        val titles = (0 until list(host, R.id.eventsRv).adapter!!.itemCount).map { rowText(row(host, R.id.eventsRv, it), R.id.eventTitle) }
        assertEquals(listOf("KL Tech Meetup", "Wellness Wednesday", "Heritage Walk"), titles)
        row(host, R.id.eventsRv, 0).findViewById<View>(R.id.eventRl).performClick()
        host.settle(1500)
        assertTrue(host.current is EventListingActivity)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("KL Tech Meetup", "KL Sentral, Level 30")))
        host.tap(R.id.btnReserveTicket)
        assertTrue(host.current is WebActivity)
        assertEquals("https://www.coworkhub.example/events/kl-meetup", host.current.intent.getStringExtra("url"))
    }
}
