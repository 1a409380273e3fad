/*
 * Function object that casts a View to TextView, and throws ClassCastException otherwise.
 */
package com.bridenix.wms.fragment

import android.view.View
import android.widget.TextView

object TextViewBinder: (View) -> TextView {
    override fun invoke(view: View): TextView = view as TextView
}
