/*
 * Drives the Settings tab of HomeActivity after a user signs in, and checks what each control
 * stores, shows or starts. Each test starts from AppTest's cleared preferences and database.
 * Dialogs opened by a tap are reached through ShadowDialog.getLatestDialog. Screens they start are
 * read from the shadow's next started intent.
 */
package com.quatetia.grocery

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.facebook.Profile
import com.quatetia.grocery.account.click
import com.quatetia.grocery.account.settingsScreen
import com.quatetia.grocery.account.signedIn
import com.quatetia.grocery.ui.home.HomeActivity
import com.quatetia.grocery.ui.signin.SignInActivity
import com.quatetia.grocery.util.PrefManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {

    /**
     * Reads the current text of a TextView by id, so it can be compared with string resources.
     */
    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun notificationSwitchAndCrossOffType() {
        signedIn("ann@example.com", "secret1")
        var home = settingsScreen()
        // The test checks the preference right after the click, so the switch must write its value
        // at once.
        home.findViewById<SwitchCompat>(R.id.sw_show_notification).performClick()
        assertTrue(PrefManager.getShowNotification())
        home.click(R.id.tv_cross_off_items_info); idle()
        // Choosing multi-tap in the cross-off dialog stores type 1.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_multi_tap).performClick(); idle()
        assertEquals(1, PrefManager.getCrossOffItemsType())
        // A fresh settings screen must read the saved values back, not keep them only in the old
        // views.
        home = settingsScreen()
        assertTrue(home.findViewById<SwitchCompat>(R.id.sw_show_notification).isChecked)
        assertEquals(home.getString(R.string.multi_tap), home.text(R.id.tv_cross_off_items_info))
    }

    @Test
    fun rateUsAndWebPages() {
        signedIn("ann@example.com", "secret1")
        val home = settingsScreen()
        home.click(R.id.tv_rate_us); idle()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_rate_now).performClick(); idle()
        // Rate Now starts a market: URI, and the query after q= is empty in this setup.
        assertEquals("market://search?q=", shadowOf(home).nextStartedActivity.data.toString())
        // Contact Us and Privacy Policy from Settings, Terms of Use from the Upgrade screen it opens.
        for ((id, title) in listOf(R.id.tv_contact_us to R.string.contact_us, R.id.tv_privacy_policy to R.string.privacy_policy,
                R.id.tv_terms_of_use to R.string.terms_of_use)) {
            // Terms of Use is reached from the Upgrade screen, so the loop opens Upgrade before
            // clicking it.
            if (id == R.id.tv_terms_of_use) { home.click(R.id.tv_upgrade_account); idle() }
            home.click(id); idle()
            assertEquals(home.getString(title), home.text(R.id.tv_title))
            // Each page loads in the in-app WebView, and its URL must start with https.
            assertTrue(shadowOf(home.findViewById<WebView>(R.id.web_view)).lastLoadedUrl.startsWith("https://"))
            // tv_back closes the page so that the next id in the loop can be clicked.
            home.click(R.id.tv_back); idle()
        }
    }

    @Test
    fun rateNowWithNoStoreAppSaysSo() {
        signedIn("ann@example.com", "secret1")
        val home = settingsScreen()
        // With checkActivities(true), Robolectric refuses to start an intent that no activity
        // handles. The market intent then fails, and the screen shows its toast instead.
        shadowOf(home.application).checkActivities(true)
        home.click(R.id.tv_rate_us); idle()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_rate_now).performClick(); idle()
        assertEquals("No app store found", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun logout() {
        // A Facebook Profile and a subscription are set up first, so the test can see logout clear
        // them.
        signedIn("finn@fb.com", "p", loginType = 3)
        Profile.setCurrentProfile(Profile("77", "Finn"))
        PrefManager.setSubscribeDetail("t", "order-1", 9)
        val home = settingsScreen()
        home.click(R.id.tv_log_out); idle()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(SignInActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
        assertTrue(home.isFinishing)
        // Logout empties the stored user but keeps the email as the previous user's email. It also
        // clears the subscription order id and the Facebook profile.
        assertEquals("", PrefManager.getUserPref().email)
        assertEquals("finn@fb.com", PrefManager.getPreviousUserEmail())
        assertEquals("", PrefManager.getSubOrderId())
        assertNull(Profile.getCurrentProfile())
    }
}
