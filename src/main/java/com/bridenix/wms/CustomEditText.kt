/*
 * A MultiAutoCompleteTextView that shows a space-separated string as image chips. For each word,
 * setChips inflates a chip layout, measures and lays it out, turns its drawing into a bitmap, and
 * places that bitmap as an ImageSpan over the word's characters. It then sets the spanned text and
 * moves the cursor to the end. chipsLength keeps the offset reached after the last chip, and
 * getLength reads it back.
 */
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

    /**
     * Zero until setChips runs. After a call it is the end of the last word plus one separator.
     */
    var chipsLength = 0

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
        // Offsets below count each word plus one space from index 0. They line up with the
        // builder's text only when name has no leading space and single spaces between words.
        val words: Array<String> = name.trim().split(" ").toTypedArray()

        var chipView: View
        var bitmap: Bitmap
        var chipDrawable: Drawable

        var lastLength = 0
        for (word: String in words) {
            chipView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                R.layout.chips_edittext, null
            )
            chipView.findViewById<TextView>(R.id.edtTxt1).text = word
            // UNSPECIFIED lets the chip take the size its content asks for.
            val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            chipView.measure(measureSpec, measureSpec)
            // Laying the view out gives the text view a real width and height, which the bitmap
            // size below uses.
            chipView.layout(
                0,
                0,
                chipView.findViewById<TextView>(R.id.edtTxt1).measuredWidth,
                chipView.findViewById<TextView>(R.id.edtTxt1).measuredHeight
            )
            bitmap = Bitmap.createBitmap(
                chipView.findViewById<TextView>(R.id.edtTxt1).width,
                chipView.findViewById<TextView>(R.id.edtTxt1).height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            canvas.translate(-chipView.scrollX.toFloat(), -chipView.scrollY.toFloat())
            chipView.draw(canvas)
            chipView.isDrawingCacheEnabled = true
            // The span draws a mutable ARGB copy of the drawing cache, taken before the next line
            // frees the cache.
            val chipBitmap = chipView.drawingCache.copy(Bitmap.Config.ARGB_8888, true)
            chipView.destroyDrawingCache()

            chipDrawable = BitmapDrawable(chipBitmap)
            // Bounds fix the size the span draws at inline.
            chipDrawable.setBounds(
                0,
                0,
                chipView.findViewById<TextView>(R.id.edtTxt1).measuredWidth,
                chipView.findViewById<TextView>(R.id.edtTxt1).measuredHeight
            )
            val chipSpan = ImageSpan(chipDrawable)
            builder.setSpan(chipSpan, lastLength, lastLength+word.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // For "ab cd", the spans are 0..2 and 3..5, and chipsLength ends at 6.
            lastLength +=  (word.length + 1)
            chipsLength = lastLength
        }
        setText(builder)
        setSelection(text.length)
    }

    /**
     * Returns the same value as the chipsLength property.
     */
    fun getLength():Int {
        return  chipsLength
    }

}
