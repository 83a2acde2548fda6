/*
 * Drives the forgot-password and change-password flows against the server behind ApiClient and
 * judges each outcome by the toast text it shows. forgot() follows the sign-in screen's link to
 * ForgotPasswordActivity and submits an email. changePassword() signs in, opens the Settings tab,
 * fills the three password fields and taps done. Success and refusal are also told apart by
 * whether ChangePasswordFragment is still attached.
 */
package com.quatetia.grocery.account

import android.view.View
import com.quatetia.grocery.AppTest
import com.quatetia.grocery.R
import com.quatetia.grocery.api.ApiClient
import com.quatetia.grocery.ui.changepassword.ChangePasswordFragment
import com.quatetia.grocery.ui.forgotpassword.ForgotPasswordActivity
import com.quatetia.grocery.ui.home.HomeActivity
import com.quatetia.grocery.ui.signin.SignInActivity
import com.quatetia.grocery.util.PrefManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PasswordTest : AppTest() {

    private fun forgot(email: String) {
        val signIn = launch(SignInActivity::class.java)
        signIn.click(R.id.tv_forgot_pass)
        // The reset screen is opened with the intent the sign-in link started, the way a user
        // tapping the link would reach it.
        val a = launch(ForgotPasswordActivity::class.java, nextStarted(signIn))
        a.type(R.id.et_email, email)
        a.click(R.id.btn_send)
    }

    @Test
    fun forgotPasswordShowsServerMessage() {
        register("ann@example.com", "secret1")
        forgot("ann@example.com")
        waitUntil("reset sent") { ShadowToast.getTextOfLatestToast() == "Password reset instructions have been sent to ann@example.com" }
    }

    @Test
    fun forgotPasswordForUnknownEmailShowsServerMessage() {
        forgot("who@example.com")
        waitUntil("refusal") { ShadowToast.getTextOfLatestToast() == "No account found for who@example.com" }
    }

    /**
     * The new and confirm fields both get secret2, so only [current] decides whether the server
     * accepts the change.
     */
    private fun changePassword(current: String): HomeActivity {
        signedIn("ann@example.com", "secret1")
        val home = settingsScreen()
        home.click(R.id.tv_change_password); idle()
        home.type(R.id.et_current_pass, current); home.type(R.id.et_new_pass, "secret2"); home.type(R.id.et_confirm_pass, "secret2")
        home.click(R.id.tv_done)
        return home
    }

    private fun HomeActivity.changePasswordShown() = supportFragmentManager.fragments.any { it is ChangePasswordFragment }

    @Test
    fun changePassword() {
        val home = changePassword("secret1")
        waitUntil("changed") { ShadowToast.getTextOfLatestToast() == "Password changed successfully" }
        idle()
        assertTrue(!home.changePasswordShown())
        // Signing in with secret2 directly through the API shows the server stored the new
        // password, not only that the screen closed.
        val login = runBlocking { ApiClient.getInstance().userSignInAsync("ann@example.com", "secret2").await() }
        assertEquals(200, login.body()!!.status.code)
    }

    @Test
    fun changePasswordWithWrongCurrentPasswordShowsServerMessage() {
        val home = changePassword("wrong")
        waitUntil("refusal") { ShadowToast.getTextOfLatestToast() == "Current password is invalid" }
        // A refusal leaves ChangePasswordFragment attached, so the user stays on the form.
        assertTrue(home.changePasswordShown())
    }

    @Test
    fun guestAndSocialUsersHaveNoChangePasswordRow() {
        signedIn("ann@example.com", "secret1")
        // Login types 2, 3 and 4 are the ones SignInTest ends with for Google, Facebook and guest.
        // Each type gets a fresh Settings screen, and the change-password row must be hidden on
        // every one.
        for (type in listOf(2, 3, 4)) {
            PrefManager.putLoginType(type)
            assertEquals(View.GONE, settingsScreen().findViewById<View>(R.id.tv_change_password).visibility)
        }
    }
}
