package com.bridenix.wms

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.roundToInt

/**
 * A ViewPager whose wrap_content height follows the page on screen. An exact height from the
 * layout is kept.
 */
class CustomViewPager : ViewPager {

    private var currentPage = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Sizes the pager to the page at position, for pages of different heights.
     */
    fun reMeasureCurrentPage(position: Int) {
        currentPage = position
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The first pass adds the pages, so they can be measured below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) return
        val page = pageAt(currentPage) ?: return
        val pageWidth = measuredWidth - paddingLeft - paddingRight
        page.measure(
            MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        if (page.measuredHeight > 0) {
            val height = page.measuredHeight + paddingTop + paddingBottom
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        }
    }

    /**
     * The page view at position, found from where the pager laid it out. Before the first layout
     * no page has its place yet, so the tallest page stands in.
     */
    private fun pageAt(position: Int): View? {
        val pages = (0 until childCount).map { getChildAt(it) }.filter { !(it.layoutParams as LayoutParams).isDecor }
        if (pages.isEmpty()) return null
        val pageStep = width - paddingLeft - paddingRight + pageMargin
        if (pageStep <= 0) {
            return pages.maxByOrNull { it.measuredHeight }
        }
        return pages.firstOrNull { ((it.left - paddingLeft).toFloat() / pageStep).roundToInt() == position }
    }
}
