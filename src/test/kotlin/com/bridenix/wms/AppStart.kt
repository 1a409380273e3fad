package com.bridenix.wms

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start here: the server stand-in, then the launcher activity as a tap on its icon.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        AppHost.server()
        val host = AppHost().launch().settle(6000)
        println("Screen: " + host.current.javaClass.simpleName)
        host.texts().forEach { println("  " + it) }
        println("Picture: " + host.screenshot("start").path)
    }
}
