/*
 * A MyBaseFragment subclass that only supplies the fragment_available_regions_site layout, while
 * its init, click and load hooks do nothing.
 */
package com.bridenix.wms.fragment

import com.bridenix.wms.R

class AvailableRegionsSiteFragment : MyBaseFragment() {
    override fun layout(): Int {
        return R.layout.fragment_available_regions_site
    }

    override fun init() {

    }

    override fun initClickListener() {

    }

    override fun startLoad() {


    }

    companion object{
        fun newInstance(): AvailableRegionsSiteFragment {
            return AvailableRegionsSiteFragment()
        }
    }

}
