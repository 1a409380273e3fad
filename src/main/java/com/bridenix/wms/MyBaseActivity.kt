package com.bridenix.wms

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Sets the layout, then runs init(), subscribeObservers() and initClickListener() in that order.
 */
abstract class MyBaseActivity : AppCompatActivity() {

    abstract fun getLayout(): Int

    abstract fun init()

    abstract fun subscribeObservers()

    abstract fun initClickListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayout())
        init()
        subscribeObservers()
        initClickListener()
    }
}
