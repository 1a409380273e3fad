package com.bridenix.wms

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.MultiAutoCompleteTextView
import android.widget.TextView

class CustomEditText: MultiAutoCompleteTextView {

    var v = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(
        context, attrs,
        android.R.attr.editTextStyle
    )

    constructor(context: Context, attrs: AttributeSet?, defStyle:Int) : super(context, attrs,defStyle) {

    }

    // Renders each word of the name as an image chip spanning that word in the text.
    @SuppressLint("InflateParams")
    fun setChips(name: String) {
        val builder: SpannableStringBuilder = SpannableStringBuilder(name)
        val arry1: Array<String> = name.trim().split(" ").toTypedArray()

        var v1: View
        var bmp1: Bitmap
        var drawable1: Drawable

        var lastLength = 0
        for (s: String in arry1) {
            v1 = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                R.layout.chips_edittext, null
            )
            v1.findViewById<TextView>(R.id.edtTxt1).text = s
            // An UNSPECIFIED spec lets the chip measure to its natural size.
            val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            v1.measure(measureSpec, measureSpec)
            // Layout must run before the width and height below are nonzero, since createBitmap
            // rejects a zero size.
            v1.layout(
                0,
                0,
                v1.findViewById<TextView>(R.id.edtTxt1).measuredWidth,
                v1.findViewById<TextView>(R.id.edtTxt1).measuredHeight
            )
            bmp1 = Bitmap.createBitmap(
                v1.findViewById<TextView>(R.id.edtTxt1).width,
                v1.findViewById<TextView>(R.id.edtTxt1).height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bmp1)
            canvas.translate(-v1.scrollX.toFloat(), -v1.scrollY.toFloat())
            v1.draw(canvas)
            v1.isDrawingCacheEnabled = true
            // The cache is copied so the chip bitmap outlives destroyDrawingCache on the next
            // line.
            val chipBitmap = v1.drawingCache.copy(Bitmap.Config.ARGB_8888, true)
            v1.destroyDrawingCache()

            drawable1 = BitmapDrawable(chipBitmap)
            drawable1.setBounds(
                0,
                0,
                v1.findViewById<TextView>(R.id.edtTxt1).measuredWidth,
                v1.findViewById<TextView>(R.id.edtTxt1).measuredHeight
            )
            val drawable = ImageSpan(drawable1)
            // Span offsets assume the words start at index 0 and are separated by single spaces;
            // for "ab cd" the chips cover [0,2) and [3,5).
            builder.setSpan(drawable, lastLength, lastLength+s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            lastLength +=  (s.length + 1)
            // After the last word this is one past the text length (6 for "ab cd"), counting a
            // separator after every word.
            v = lastLength
        }
        setText(builder)
        // Places the cursor after the last chip.
        setSelection(text.length)
    }

    fun getLength():Int {
        return  v
    }

}
