// Stand-in for net.cachapa.expandablelayout.ExpandableLayout (not served): a FrameLayout that
// opens and closes by growing or shrinking its height; collapsed, it is GONE.
package net.cachapa.expandablelayout

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlin.math.roundToInt

/**
 * Unlike the library's ExpandableLayout, this stub ignores XML attributes such as el_expanded and
 * el_duration, always starts collapsed, and only resizes its height.
 */
class ExpandableLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    companion object {
        private const val DURATION = 300L
    }

    /** Shown part of the height, from 0 (collapsed) to 1 (expanded). */
    private var expansion = 0f
    private var animator: ValueAnimator? = null

    var isExpanded = false
        private set

    init {
        visibility = GONE
    }

    fun setExpanded(expand: Boolean, animate: Boolean = true) {
        if (expand == isExpanded) return
        isExpanded = expand
        animator?.cancel()
        val target = if (expand) 1f else 0f
        if (!animate) {
            setExpansion(target)
            return
        }
        animator = ValueAnimator.ofFloat(expansion, target).apply {
            duration = DURATION
            addUpdateListener { setExpansion(it.animatedValue as Float) }
            start()
        }
    }

    private fun setExpansion(value: Float) {
        expansion = value
        visibility = if (value == 0f) GONE else VISIBLE
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, (measuredHeight * expansion).roundToInt())
    }
}
