/*
 * Checks where the splash screen routes after its delay. A user stored in PrefManager is sent to
 * HomeActivity, and a run with no stored user is sent to SignInActivity.
 */
package com.quatetia.grocery

import com.quatetia.grocery.data.User
import com.quatetia.grocery.ui.home.HomeActivity
import com.quatetia.grocery.ui.signin.SignInActivity
import com.quatetia.grocery.ui.splash.SplashActivity
import com.quatetia.grocery.util.PrefManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashRoutingTest : AppTest() {

    /**
     * Returns the class name of the screen the splash started, or null if it started none. Nothing
     * may start within idleFor(2000), and the splash must be finishing after another idleFor(600),
     * so a splash delay outside that window fails both tests.
     */
    private fun nextScreenAfterSplash(): String? {
        val splash = launch(SplashActivity::class.java)
        idleFor(2000)
        assertNull("the splash waits before routing", nextStarted(splash))
        idleFor(600)
        assertTrue(splash.isFinishing)
        return nextStarted(splash)?.component?.className
    }

    @Test
    fun storedUserGoesHome() {
        PrefManager.setUserPref(User(token = "t", email = "ann@example.com"))
        assertEquals(HomeActivity::class.java.name, nextScreenAfterSplash())
    }

    @Test
    fun newUserGoesToSignIn() {
        assertEquals(SignInActivity::class.java.name, nextScreenAfterSplash())
    }
}
