/*
 * Serves walkthrough pages to a ViewPager, one WalkthroughScreenFragment per Screen, built from
 * that screen's image URL, text and alignment. Each page fragment gets callbacks that pass its
 * colour, hold/release state and dismiss events straight on to the listeners given to this
 * adapter. The adapter also registers itself on the ViewPager in init, so each page selection
 * reaches passPositionListener.
 */
package com.bridenix.wms.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bridenix.wms.fragment.WalkthroughScreenFragment
import com.bridenix.wms.models.walkthroughmodels.Screen
import com.bridenix.wms.util.CommonMethods

class WalkthroughPagerAdapter(
    var fm: FragmentManager, var list: ArrayList<Screen>,
    var colorListener: PassColour,
    var passPositionListener: PassPosition,
    var mHoldReleasedState: HoldReleasedState,
    var viewPager: ViewPager,
    var dismissListener: DismissToastListener
) :
    FragmentPagerAdapter(fm), ViewPager.OnPageChangeListener {
    interface PassColour {
        fun passColor(color: Int)
    }

    interface PassPosition {
        fun passPosition(position: Int)
    }

    interface HoldReleasedState {
        fun passState(state: Boolean)
    }
    interface DismissToastListener {
        fun dismissToastListener()

    }

    var fragment: WalkthroughScreenFragment? = null
    /**
     * Set once from the list size, so later additions to or removals from list do not change
     * getCount.
     */
    private val pageCount: Int

    init {
        pageCount = list.size
        // Registering here means that constructing the adapter is enough for it to receive page
        // changes from viewPager.
        viewPager.addOnPageChangeListener(this)
    }

    override fun getItem(position: Int): Fragment {
        // The three !! calls throw a NullPointerException if the screen lacks an image URL, text
        // or alignment.
        val image = list[position].background_image_url!!
        val text = list[position].background_text!!
        val alignment = list[position].text_alignment!!
        // FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment for a
        // position, so this field holds the last fragment created, not necessarily the visible
        // one.
        fragment = WalkthroughScreenFragment().newInstance(image, text, alignment,object :WalkthroughScreenFragment.PassColour{
            override fun passColor(color: Int) {
                colorListener.passColor(color)
            }
        },object :
            WalkthroughScreenFragment.HoldReleasedState {
            override fun passState(state: Boolean) {
                mHoldReleasedState.passState(state)
            }

        },object :WalkthroughScreenFragment.DismissToastListener{
            override fun dismissToastListener() {
                dismissListener.dismissToastListener()
            }


        })
        return fragment!!
    }

    override fun getCount(): Int {
        return pageCount
    }

    var expand: Boolean = false
    fun expandedCollapsed(expand: Boolean) {
        this.expand = expand
    }

    override fun onPageScrollStateChanged(state: Int) {
        CommonMethods.showLog("onPageStateScrollChanged $state")
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        CommonMethods.showLog("onPageScrolled $position")

    }

    /**
     * Only selection is forwarded to a listener; the scroll callbacks above just log.
     */
    override fun onPageSelected(position: Int) {
        CommonMethods.showLog("onPageSelected $position")
        passPositionListener.passPosition(position)
    }

}
