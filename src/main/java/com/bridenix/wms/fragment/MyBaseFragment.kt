/*
 * Subclasses look up views in init with requireView(), which works only after onCreateView has
 * returned the inflated layout. This order therefore lets them wire clicks on those views and then
 * start loads that write into them.
 */
package com.bridenix.wms.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Inflates layout(), then, once the view exists, runs init(), initClickListener() and startLoad().
 */
abstract class MyBaseFragment : Fragment() {

    abstract fun layout(): Int

    abstract fun init()

    abstract fun initClickListener()

    abstract fun startLoad()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layout(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        initClickListener()
        startLoad()
    }
}
