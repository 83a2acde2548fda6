package com.quatetia.grocery

import android.app.Activity
import com.quatetia.grocery.ui.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command: Robolectric hosts the app, SplashActivity is created as the launcher
 * would create it, the splash runs out, and the screen that comes up is printed with its texts.
 * Not part of the test run (surefire excludes it); run with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart : AppTest() {

    @Test
    fun start() {
        val splash = launch(SplashActivity::class.java)
        // Advances the main looper's clock by 2600 ms so the splash's delayed start has run.
        idleFor(2600)
        val next = nextStarted(splash) ?: error("the splash started no screen")
        @Suppress("UNCHECKED_CAST")
        val screen = launch(Class.forName(next.component!!.className) as Class<Activity>, next)
        idle()
        println("Screen: ${screen.javaClass.simpleName}")
        visibleTexts(screen.window.decorView).forEach { println("  $it") }
    }
}
