package com.bralator.photofinish

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start: launches MainActivity as Android would, prints its texts and saves a PNG;
 * first as on a new install (the onboarding), then as after it (the main screen).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val first = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screens.texts(first).forEach { println(it) }
        println("Screen saved to " + Screens.savePng(first, "first-start"))
        Screens.onboarded()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screens.texts(main).forEach { println(it) }
        println("Screen saved to " + Screens.savePng(main, "main"))
    }
}
