/*
 * Casts a View to TextView as a function object; any other View throws ClassCastException.
 */
package com.bridenix.wms.fragment

import android.view.View
import android.widget.TextView

object ViewToTextView : (View) -> TextView {
    override fun invoke(view: View): TextView {
        return view as TextView
    }
}
