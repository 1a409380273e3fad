/*
 * Hosts a two-page ViewPager, with topics at index 0 and tickets at index 1, plus tab headers,
 * underline views and a debounced search field. onCreateView inflates the layout and binds it
 * once, and init then wires the adapter, page listener, search watcher and tab clicks. Swipes and
 * header taps both go through tabSelected, which recolours the headers, switches which underline
 * is visible and moves the pager. On resume the fragment tells the host HomePageActivity to update
 * its home icon and select bottom icon 4.
 */
package com.bridenix.wms.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.bridenix.wms.R
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.adapters.HelpDeskViewPagerAdapter
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.makeInVisible

import java.util.Timer
import java.util.TimerTask

class HelpDeskFragment : Fragment(), CallBackListener {

    /**
     * Root view kept for the whole life of the fragment instance and returned from every
     * onCreateView call.
     */
    var views: View? = null
    var viewPager: ViewPager? = null
    var tvTopicsTab: TextView? = null
    var viewTopics: View? = null
    var viewTickets: View? = null
    var tvTicketsTab: TextView? = null
    var searchingListing: EditText? = null
    var rlTopics: RelativeLayout? = null
    var rlMyTickets: RelativeLayout? = null
    var viewPagerAdapter: HelpDeskViewPagerAdapter? = null
    /**
     * Pending search task. Each edit replaces it, and the next edit cancels it.
     */
    private var timer: Timer? = null
    var searchBar: CardView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // views is inflated once per fragment instance, and findViews and init run only then;
        // onDestroyView detaches it so it can be returned again here.
        if (views == null) {
            views = inflater.inflate(R.layout.fragment_help_desk, container, false)
            findViews()
            init()
        }
        return views
    }

    /**
     * Must run after views is inflated and before init, because init and tabSelected use these
     * references. Because of the safe calls, a missing id leaves its field null rather than
     * throwing.
     */
    private fun findViews() {
        viewPager = views?.findViewById(R.id.viewPager)
        searchingListing = views?.findViewById(R.id.searchingListing)
        rlMyTickets = views?.findViewById(R.id.rlMyTickets)
        rlTopics = views?.findViewById(R.id.rlTopics)
        tvTopicsTab = views?.findViewById(R.id.tvTopicsTab)
        tvTicketsTab = views?.findViewById(R.id.tvTicketsTab)
        viewTickets = views?.findViewById<View>(R.id.viewTickets)
        viewTopics = views?.findViewById<View>(R.id.viewTopics)
        searchBar = views?.findViewById(R.id.searchBar)
    }

    fun layout(): Int {
        return R.layout.fragment_help_desk
    }

    fun startLoad() {

    }

    fun init() {
        // childFragmentManager is used because the page fragments are nested inside this fragment.
        viewPagerAdapter = HelpDeskViewPagerAdapter(childFragmentManager)
        viewPager?.adapter = viewPagerAdapter
        viewPager?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                tabSelected(position)
            }
        })
        initSearching()
        initClickListener()
        searchBar?.makeInVisible()
    }

    /**
     * Position 0 selects topics. Any other value, such as 1 or 5, selects tickets and moves the
     * pager to index 1. When this is called from onPageSelected, the pager is already on that
     * page. Both branches hide the search bar.
     */
    fun tabSelected(position: Int) {
        if (position == 0) {
            tvTopicsTab?.setTextColor(resources.getColor(R.color.cream_gold))
            tvTicketsTab?.setTextColor(resources.getColor(R.color.musk_green))
            viewTopics?.visibility = View.VISIBLE
            viewTickets?.visibility = View.GONE
            viewPager?.setCurrentItem(0, true)
            searchBar?.makeInVisible()
        } else {
            tvTopicsTab?.setTextColor(resources.getColor(R.color.musk_green))
            tvTicketsTab?.setTextColor(resources.getColor(R.color.cream_gold))
            viewTopics?.visibility = View.GONE
            viewTickets?.visibility = View.VISIBLE
            viewPager?.setCurrentItem(1, true)
            searchBar?.makeInVisible()
        }
    }

    // Debounced search: each edit cancels the pending timer and the search runs 600 ms after the last change.
    private fun initSearching() {
        searchingListing?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // For each edit, onTextChanged fires before afterTextChanged, so the old task is
                // cancelled before a new one is scheduled. A cancelled Timer cannot be reused,
                // which is why afterTextChanged creates a new one.
                timer?.cancel()
            }

            override fun afterTextChanged(s: Editable?) {
                timer = Timer()
                timer!!.schedule(object : TimerTask() {
                    override fun run() {
                        // run executes on the Timer's background thread, not the main thread. For
                        // a null Editable, s.toString() gives "null". Example: typing "a" then "b"
                        // quickly schedules a task for "a", cancels it on "b" and reschedules, so
                        // one search with "ab" runs 600 ms after "b".
                        hitSearchingAPIs(s.toString())
                    }
                }, 600)
            }

        })
    }

    override fun onResume() {
        super.onResume()
        // The cast assumes the host is HomePageActivity; any other host throws ClassCastException.
        val homePageActivity = (context as HomePageActivity)
        homePageActivity.changeHomeICON()
        homePageActivity.selectedBottomIcons(4)
    }

    private fun hitSearchingAPIs(value: String) {
        viewPager?.currentItem
    }

    fun initClickListener() {
        // Header taps use the same tabSelected path that swipes use through onPageSelected.
        rlTopics?.setOnClickListener {
            tabSelected(0)
        }
        rlMyTickets?.setOnClickListener {
            tabSelected(1)
        }
    }

    override fun callBackFunction(result: String, action: String) {
        // Implements CallBackListener, and only prints the result to standard output.
        print("getSearchTopics $result")
    }

    override fun onDestroyView() {
        // Because views is reused, it must leave its old container first; adding a view that still
        // has a parent throws IllegalStateException.
        val parent = views!!.parent
        if (parent != null) (parent as ViewGroup).removeView(views)
        super.onDestroyView()
    }
}
