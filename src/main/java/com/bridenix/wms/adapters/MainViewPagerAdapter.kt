/*
 * Backs a ViewPager with a fixed list of fragments and records, in currentFragment, the one the
 * pager last made primary.
 */
package com.bridenix.wms.adapters

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import java.util.ArrayList

/**
 * Shows the given pages in their order.
 */
class MainViewPagerAdapter(fm: FragmentManager, pages: List<Fragment>) : FragmentPagerAdapter(fm) {
    private val fragments = ArrayList<Fragment>()

    var currentFragment: Fragment? = null

    /**
     * Copies the given pages, so later changes to the caller's list do not change the page count.
     */
    init {
        fragments.clear()
        fragments.addAll(pages)
    }

    override fun getItem(i: Int): Fragment {
        return fragments[i]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        // The cast holds because the pager passes back a fragment it got from getItem.
        if (currentFragment !== item) {
            currentFragment = item as Fragment
        }
        super.setPrimaryItem(container, position, item);
    }
}
