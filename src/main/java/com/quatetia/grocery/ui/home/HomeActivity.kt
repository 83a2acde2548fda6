package com.quatetia.grocery.ui.home

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.quatetia.grocery.R
import com.quatetia.grocery.base.BaseActivity
import com.quatetia.grocery.ui.home.dashboard.DashboardFragment
import com.quatetia.grocery.ui.home.recipe.RecipeFragment
import com.quatetia.grocery.ui.home.reminders.RemindersListFragment
import com.quatetia.grocery.ui.home.settings.SettingsFragment
import com.quatetia.grocery.ui.home.upgrade.UpgradeFragment
import kotlinx.android.synthetic.main.activity_base.*

/**
 * Signed-in shell. The bottom navigation swaps the five tab screens in R.id.container; the tab
 * screens add their sub-screens on top with addToBackStack. Opens on Lists, or on Upgrade when
 * started with "EXTRA_OPEN_FRAGMENT" = true.
 */
class HomeActivity : BaseActivity() {

    // Tab of the screen at the bottom of the container, shown while a sub-screen is on top.
    private var rootTabId = R.id.action_list

    override fun getLayout(): Int = R.layout.activity_home

    override fun requiredBottomNavigation() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // bottom_navigation belongs to activity_base, the frame BaseActivity builds every screen in.
        // Each tab screen also sets selectedItemId when its view is made, which calls these
        // listeners again; showTab ignores the tab already on top, so that cannot loop.
        bottom_navigation.setOnItemSelectedListener { showTab(it.itemId) }
        // Reselecting a tab while a sub-screen is on top drops back to a fresh tab screen. With
        // the tab screen on top, nothing changes.
        bottom_navigation.setOnItemReselectedListener { showTab(it.itemId) }
        // Back from a sub-screen (e.g. Upgrade opened from Settings) marks the tab shown again.
        // Checking a menu item does not call the listeners.
        supportFragmentManager.addOnBackStackChangedListener {
            val top = supportFragmentManager.findFragmentById(R.id.container)
            // A sub-screen on top maps to 0, so the tab it was opened from, rootTabId, is checked
            // instead.
            val tabId = if (top == null) 0 else tabIdOf(top)
            bottom_navigation.menu.findItem(if (tabId != 0) tabId else rootTabId)?.isChecked = true
        }
        // After recreation the FragmentManager restores the container itself. Showing a tab here
        // would replace the restored screens and drop their back stack.
        if (savedInstanceState == null) {
            showTab(
                if (intent.getBooleanExtra("EXTRA_OPEN_FRAGMENT", false)) R.id.action_upgrade
                else R.id.action_list
            )
        }
    }

    /**
     * Drops the sub-screens and shows a new screen of the tab, unless that tab's screen is already
     * on top. Returns false for an unknown item, so it is not checked.
     */
    private fun showTab(itemId: Int): Boolean {
        val top = supportFragmentManager.findFragmentById(R.id.container)
        // This guard ends the round trip through selectedItemId. Returning true keeps the item
        // checked.
        if (top != null && tabIdOf(top) == itemId) return true
        val fragment = when (itemId) {
            R.id.action_list -> DashboardFragment.newInstance()
            R.id.action_recipe -> RecipeFragment.newInstance()
            R.id.action_reminder -> RemindersListFragment.newInstance()
            R.id.action_settings -> SettingsFragment.newInstance()
            R.id.action_upgrade -> UpgradeFragment.newInstance()
            else -> return false
        }
        rootTabId = itemId
        // Both calls are queued and run in this order: the back stack is emptied first, then the
        // new tab screen replaces the root.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
        return true
    }

    // 0 stands for "not a tab screen"; Android resource ids are never 0.
    private fun tabIdOf(fragment: Fragment): Int = when (fragment) {
        is DashboardFragment -> R.id.action_list
        is RecipeFragment -> R.id.action_recipe
        is RemindersListFragment -> R.id.action_reminder
        is SettingsFragment -> R.id.action_settings
        is UpgradeFragment -> R.id.action_upgrade
        else -> 0
    }
}
