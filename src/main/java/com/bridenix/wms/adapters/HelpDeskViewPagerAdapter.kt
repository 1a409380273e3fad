/*
 * Provides a two-tab pager: position 0 creates a TicketSubmission fragment titled "New Ticket",
 * and position 1 creates a MyTicketsFragment titled "My tickets".
 */
package com.bridenix.wms.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.bridenix.wms.fragment.MyTicketsFragment
import com.bridenix.wms.fragment.TicketSubmission

/**
 * The !! throws if the manager passed in is null.
 */
class HelpDeskViewPagerAdapter(fm: FragmentManager?) : FragmentPagerAdapter(fm!!) {
    override fun getItem(position: Int): Fragment {
        var fragment: Fragment? = null
        if (position == 0)
            fragment = TicketSubmission()
        else if (position == 1)
            fragment = MyTicketsFragment()
        // Any position other than 0 or 1 leaves the fragment null, and !! throws; getCount
        // returning 2 keeps requests to those two positions.
        return fragment!!
    }


    override fun getPageTitle(position: Int): CharSequence? {
        var fragmentTitle: String? = null
        if (position == 0)
            fragmentTitle = "New Ticket"
        else if (position == 1)
            fragmentTitle = "My tickets"
        return fragmentTitle
    }

    override fun getCount(): Int {
        return 2
    }
}
