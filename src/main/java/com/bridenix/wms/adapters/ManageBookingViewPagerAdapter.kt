/*
 * Supplies a two-tab pager: position 0 shows ManageMeetingRoomFragments built with meetings and
 * titled Meetings, and position 1 uses invites and Invites.
 */
package com.bridenix.wms.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.bridenix.wms.fragment.ManageMeetingRoomFragments

class ManageBookingViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    override fun getCount(): Int {
        return 2
    }

    /**
     * A new fragment is built on each call, and any position other than 0 or 1 leaves it null, so
     * the elvis throws NullPointerException.
     */
    override fun getItem(position: Int): Fragment {
        var fragmentManageBooking: Fragment? = null
        when (position) {
            0 -> {
                fragmentManageBooking = ManageMeetingRoomFragments("meetings")
            }
            1 -> {
                fragmentManageBooking = ManageMeetingRoomFragments("invites")
            }
        }
        return fragmentManageBooking
            ?: throw NullPointerException()
    }

    /**
     * Returns null for positions outside 0 and 1.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        var tabTitle: String? = null
        when (position) {
            0 -> {
                tabTitle = "Meetings"
            }
            1 -> {
                tabTitle = "Invites"
            }
        }
        return tabTitle

    }
}
