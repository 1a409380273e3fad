// Stand-in for com.viewpagerindicator.CirclePageIndicator (ViewPagerIndicator, served only as an
// apklib for the old support ViewPager): one dot per page of the ViewPager it follows, the dot of
// the current page filled.
package com.viewpagerindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Draws one circle per adapter page of the ViewPager it follows and fills the selected one; unlike
 * the library view, it ignores the XML attributes and touch input.
 */
class CirclePageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private var radius = 3 * density
    private var viewPager: ViewPager? = null
    private var currentPage = 0

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = density
        color = Color.parseColor("#FFDDDDDD")
    }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }

    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            currentPage = position
            invalidate()
        }
    }

    /**
     * The library throws if the ViewPager has no adapter; this stub accepts it and draws nothing.
     */
    fun setViewPager(view: ViewPager) {
        viewPager?.removeOnPageChangeListener(pageListener)
        viewPager = view
        view.addOnPageChangeListener(pageListener)
        currentPage = view.currentItem
        requestLayout()
        invalidate()
    }

    fun setRadius(radius: Float) {
        this.radius = radius
        requestLayout()
        invalidate()
    }

    private fun pageCount() = viewPager?.adapter?.count ?: 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val count = pageCount()
        // Dots are 2 * radius wide with one radius between them, plus the stroke.
        val width = paddingLeft + paddingRight + (count * 2 * radius + (count - 1).coerceAtLeast(0) * radius + density).toInt()
        val height = paddingTop + paddingBottom + (2 * radius + density).toInt()
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = pageCount()
        if (count == 0) return
        val step = 3 * radius
        val left = paddingLeft + (width - paddingLeft - paddingRight - (count - 1) * step) / 2f
        val centerY = paddingTop + (height - paddingTop - paddingBottom) / 2f
        for (page in 0 until count) {
            val centerX = left + page * step
            canvas.drawCircle(centerX, centerY, radius, if (page == currentPage) fillPaint else strokePaint)
        }
    }
}
