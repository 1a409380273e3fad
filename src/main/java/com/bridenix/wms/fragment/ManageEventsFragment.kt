/*
 * Fragment on MyBaseFragment that supplies only the manage-events layout id. Its load, init and
 * click-listener hooks are empty.
 */
package com.bridenix.wms.fragment

import android.os.Bundle

import com.bridenix.wms.R

class ManageEventsFragment : MyBaseFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun layout(): Int {
        return R.layout.fragment_manage_events
    }

    override fun startLoad() {

    }

    override fun init() {
    }

    override fun initClickListener() {
    }

    companion object {
        var mInstance: ManageEventsFragment? = null
        /**
         * Creates one shared fragment on first access and returns that same object afterwards.
         * mInstance is public, so it can also be replaced directly.
         */
        val instance: ManageEventsFragment
            get() {
                if (null == mInstance) mInstance = ManageEventsFragment()
                return mInstance!!
            }
    }
}
