package com.bridenix.wms.util

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

/**
 * The toolbar button that opens and closes the side drawer set with setDrawerLayout.
 */
class CustomDrawerButton : AppCompatImageView {

    lateinit var mDrawerLayout: DrawerLayout

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setDrawerLayout(drawerLayout: DrawerLayout) {
        mDrawerLayout = drawerLayout
    }

    /**
     * Closes the drawer when it is open, and opens it otherwise.
     */
    fun changeState() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START)
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START)
        }
    }
}
