/*
 * Shows two sort options, date and relevance, in a layout inflated once and kept in views.
 * onCreateView inflates it, findViews binds the two labels and then calls initClickListener, so
 * tapping an option colours it musk green and the other one white.
 */
package com.bridenix.wms.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bridenix.wms.R

class FilterFragment : Fragment() {
    var views: View? = null
    var tvRelevance: TextView? = null
    var tvDate: TextView? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Because views survives view recreation, inflation, view lookup and listener setup happen
        // once per fragment instance.
        if (views == null) {
            views = inflater.inflate(R.layout.fragment_filter, container, false)
            findViews()
        }
        return views
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    private fun findViews() {
        tvDate = views?.findViewById(R.id.tvDate)
        tvRelevance = views?.findViewById(R.id.tvRelevance)
        initClickListener()
    }

    private fun initClickListener() {
        tvDate?.setOnClickListener {
            // requireActivity throws IllegalStateException if the fragment is not attached to an
            // activity.
            tvDate?.setTextColor(requireActivity().resources.getColor(R.color.musk_green))
            tvRelevance?.setTextColor(requireActivity().resources.getColor(R.color.white))
        }
        tvRelevance?.setOnClickListener {
            tvDate?.setTextColor(requireActivity().resources.getColor(R.color.white))
            tvRelevance?.setTextColor(requireActivity().resources.getColor(R.color.musk_green))
            // Only the relevance tap sets these backgrounds, and it gives both labels the same
            // rounded grey drawable.
            tvDate?.setBackgroundResource(R.drawable.ashtonegrey_rounded_bg)
            tvRelevance?.setBackgroundResource(R.drawable.ashtonegrey_rounded_bg)
        }
    }


}
