/*
 * Tests sign-up reached from the sign-in screen's link. An email sign-up returns to SignInActivity
 * with a prompt and creates the account on the server. A taken email keeps the screen open with
 * the server's message. A Google sign-up goes straight to HomeActivity and keeps that account's
 * local lists. Firebase is signed out after each test.
 */
package com.quatetia.grocery.account

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.quatetia.grocery.AppTest
import com.quatetia.grocery.R
import com.quatetia.grocery.ui.home.HomeActivity
import com.quatetia.grocery.ui.signin.SignInActivity
import com.quatetia.grocery.ui.signup.SignUpActivity
import com.quatetia.grocery.util.PrefManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignUpTest : AppTest() {

    @After
    fun signOut() = Firebase.auth.signOut()

    /** The sign-up screen as the sign-in screen's "don't have an account" link opens it. */
    private fun signUpScreen(): SignUpActivity {
        val signIn = launch(SignInActivity::class.java)
        signIn.click(R.id.tv_dont_have_acc)
        return launch(SignUpActivity::class.java, nextStarted(signIn))
    }

    /**
     * Fills in the name, the email and a fixed password, then taps create; only the email varies
     * between tests.
     */
    private fun SignUpActivity.fill(email: String) {
        type(R.id.et_name, "Ann"); type(R.id.et_email, email); type(R.id.et_pass, "secret1")
        click(R.id.btn_create)
    }

    @Test
    fun emailSignUpLeadsToSignIn() {
        val a = signUpScreen()
        a.fill("ann@example.com")
        // A successful sign-up finishes this screen and starts SignInActivity rather than
        // HomeActivity.
        waitUntil("sign-in screen") { a.isFinishing }
        assertEquals(SignInActivity::class.java.name, nextStarted(a)?.component?.className)
        assertEquals("Please sign to continue!", ShadowToast.getTextOfLatestToast())
        // Registering the same email again must be refused with this message, which proves the
        // sign-up created the account on the server.
        assertEquals("Email has already been taken", register("ann@example.com", "x").body()!!.status.message[0])
    }

    @Test
    fun takenEmailShowsServerMessage() {
        register("ann@example.com", "secret1")
        val a = signUpScreen()
        a.fill("ann@example.com")
        waitUntil("refusal") { ShadowToast.getTextOfLatestToast() == "Email has already been taken" }
        assertFalse(a.isFinishing)
    }

    @Test
    fun googleSignUpGoesHomeKeepingTheSameAccountsLists() {
        loggedOutWithList("gail@gmail.com")
        val a = signUpScreen()
        a.click(R.id.btn_google_login)
        val req = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, Intent()
            .putExtra(GoogleSignIn.EXTRA_EMAIL, "gail@gmail.com").putExtra(GoogleSignIn.EXTRA_NAME, "Gail"))
        waitUntil("home") { a.isFinishing }
        assertEquals(HomeActivity::class.java.name, nextStarted(a)?.component?.className)
        assertEquals("gail@gmail.com", PrefManager.getUserPref().email)
        assertEquals(1, listCount())
    }
}
