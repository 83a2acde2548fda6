/*
 * Checks HomeActivity's bottom navigation. It opens on the Lists screen (DashboardFragment), and
 * each tab puts its own fragment in R.id.container and becomes the selected item. An
 * EXTRA_OPEN_FRAGMENT extra set to true opens on UpgradeFragment instead. The activity is built
 * through an ActivityController held in ctl, so the @After step can pause, stop and destroy it.
 */
package com.quatetia.grocery.ui.home

import android.content.Intent
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quatetia.grocery.AppTest
import com.quatetia.grocery.R
import com.quatetia.grocery.data.User
import com.quatetia.grocery.ui.home.dashboard.DashboardFragment
import com.quatetia.grocery.ui.home.recipe.RecipeFragment
import com.quatetia.grocery.ui.home.reminders.RemindersListFragment
import com.quatetia.grocery.ui.home.settings.SettingsFragment
import com.quatetia.grocery.ui.home.upgrade.UpgradeFragment
import com.quatetia.grocery.util.PrefManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {
    /**
     * Set by home() and read by close(), so every test must call home() before it ends.
     */
    private lateinit var ctl: ActivityController<HomeActivity>

    // A live dashboard would seed its lists again into the next test's emptied database.
    @After
    fun close() = ctl.pause().stop().destroy().let { }

    /**
     * Stores a signed-in user before the activity is built. setup() takes the activity through
     * creation to resumed before the screen is returned.
     */
    private fun home(intent: Intent? = null): HomeActivity {
        PrefManager.setUserPref(User(token = "t", email = "ann@example.com"))
        ctl = Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
        idle()
        return ctl.get()
    }

    private fun HomeActivity.shown() = supportFragmentManager.findFragmentById(R.id.container)

    @Test
    fun opensOnListsAndEachTabShowsItsScreen() {
        val home = home()
        assertTrue(home.shown() is DashboardFragment)
        val nav = home.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // The list ends with the Lists tab, so the loop also checks returning to the first screen
        // from another tab.
        for ((id, screen) in listOf(R.id.action_recipe to RecipeFragment::class, R.id.action_reminder to RemindersListFragment::class,
            R.id.action_settings to SettingsFragment::class, R.id.action_upgrade to UpgradeFragment::class, R.id.action_list to DashboardFragment::class)) {
            home.findViewById<android.view.View>(id).performClick()
            idle()
            assertTrue(screen.isInstance(home.shown()))
            assertEquals(id, nav.selectedItemId)
        }
    }

    @Test
    fun opensOnUpgradeWhenAsked() {
        assertTrue(home(Intent().putExtra("EXTRA_OPEN_FRAGMENT", true)).shown() is UpgradeFragment)
    }
}
