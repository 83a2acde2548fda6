/*
 * Exercises each way into the app from SignInActivity: email and password, Google, Facebook and
 * guest. Each one must end on HomeActivity with the user's email and a login type of 1, 2, 3 or 4
 * stored. Google and Facebook are driven by answering the activity-for-result request their button
 * starts with a crafted result intent. Other tests check that local lists survive the same account
 * signing back in, are wiped when another account signs in, and are untouched after a refused
 * sign-in, and that an HTTP 500 shows R.string.error_in_api.
 */
package com.quatetia.grocery.account

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.facebook.login.LoginManager
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.sun.net.httpserver.HttpServer
import com.quatetia.grocery.AppTest
import com.quatetia.grocery.R
import com.quatetia.grocery.server.GroceryServer
import com.quatetia.grocery.ui.home.HomeActivity
import com.quatetia.grocery.ui.signin.SignInActivity
import com.quatetia.grocery.util.Constants
import com.quatetia.grocery.util.PrefManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class SignInTest : AppTest() {

    /**
     * Signs out of Firebase and Facebook after each test, so one test's social sign-in does not
     * carry into the next.
     */
    @After
    fun signOut() { Firebase.auth.signOut(); LoginManager.getInstance().logOut() }

    private fun signInScreen() = launch(SignInActivity::class.java)

    /**
     * Waits for the sign-in screen to finish, then checks that it started HomeActivity and stored
     * the expected email and login type (1 email, 2 Google, 3 Facebook, 4 guest, as the tests pass
     * them).
     */
    private fun assertHome(a: Activity, email: String, loginType: Int) {
        waitUntil("home") { a.isFinishing }
        assertEquals(HomeActivity::class.java.name, nextStarted(a)?.component?.className)
        assertEquals(email, PrefManager.getUserPref().email)
        assertEquals(loginType, PrefManager.getLoginType())
    }

    @Test
    fun emailSignIn() {
        register("ann@example.com", "secret1")
        val a = signInScreen()
        a.type(R.id.et_email, "ann@example.com"); a.type(R.id.et_pass, "secret1")
        a.click(R.id.btn_sign_in)
        assertHome(a, "ann@example.com", 1)
    }

    @Test
    fun wrongPasswordShowsServerMessage() {
        register("ann@example.com", "secret1")
        val a = signInScreen()
        a.type(R.id.et_email, "ann@example.com"); a.type(R.id.et_pass, "nope")
        a.click(R.id.btn_sign_in)
        waitUntil("refusal") { ShadowToast.getTextOfLatestToast() == "Invalid email or password" }
        assertFalse(a.isFinishing)
        assertFalse(PrefManager.isUserAvailable())
    }

    @Test
    fun googleSignIn() {
        val a = signInScreen()
        a.click(R.id.btn_google_login)
        val req = shadowOf(a).nextStartedActivityForResult
        // The Google button is expected to start its request under code 123. The result below is
        // delivered to that same request.
        assertEquals(123, req.requestCode)
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, Intent()
            .putExtra(GoogleSignIn.EXTRA_EMAIL, "gail@gmail.com").putExtra(GoogleSignIn.EXTRA_NAME, "Gail"))
        assertHome(a, "gail@gmail.com", 2)
    }

    @Test
    fun facebookSignIn() {
        val a = signInScreen()
        a.click(R.id.btn_facebook_login)
        val req = shadowOf(a).nextStartedActivityForResult
        assertEquals(LoginManager.LOGIN_REQUEST_CODE, req.requestCode)
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fbt")
            .putExtra(LoginManager.EXTRA_USER_ID, "77").putExtra(LoginManager.EXTRA_NAME, "Finn").putExtra(LoginManager.EXTRA_EMAIL, "finn@fb.com"))
        assertHome(a, "finn@fb.com", 3)
    }

    @Test
    fun guestSignIn() {
        // A device always has an ANDROID_ID; Robolectric's settings start without one.
        Settings.Secure.putString(Constants.context.contentResolver, Settings.Secure.ANDROID_ID, "dev-1")
        val a = signInScreen()
        a.click(R.id.tv_skip)
        assertHome(a, "Guest", 4)
        // Guest sign-in stores a user named Guest with is_guest set, after the ANDROID_ID above
        // has been put in place.
        assertEquals(true, PrefManager.getUserPref().is_guest)
    }

    @Test
    fun accountSwitchWipesLocalDataSameAccountKeepsIt() {
        register("ann@example.com", "secret1"); register("bob@example.com", "secret2")
        loggedOutWithList("ann@example.com")
        signIn("ann@example.com", "secret1")
        assertEquals(1, listCount())
        loggedOutWithList("ann@example.com")
        signIn("bob@example.com", "secret2")
        assertEquals(0, listCount())
    }

    @Test
    fun refusedSignInKeepsThePreviousUsersData() {
        register("ann@example.com", "secret1"); register("bob@example.com", "secret2")
        loggedOutWithList("ann@example.com")
        val a = signInScreen()
        a.type(R.id.et_email, "bob@example.com"); a.type(R.id.et_pass, "nope")
        a.click(R.id.btn_sign_in)
        waitUntil("refusal") { ShadowToast.getTextOfLatestToast() == "Invalid email or password" }
        // Bob's refused sign-in must not wipe anything: ann's list from the logout state is still
        // there.
        assertEquals(1, listCount())
    }

    @Test
    fun serverErrorIsNotReportedAsNoInternet() {
        // Takes over GroceryServer's port with a server that answers every request with 500 and no
        // body. The app therefore reaches a server but gets an error back. The finally block
        // restarts GroceryServer on the same port for later tests.
        val port = GroceryServer.port
        GroceryServer.stop()
        val failing = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        failing.createContext("/") { it.sendResponseHeaders(500, -1); it.close() }
        failing.start()
        try {
            val a = signInScreen()
            a.type(R.id.et_email, "ann@example.com"); a.type(R.id.et_pass, "secret1")
            a.click(R.id.btn_sign_in)
            // Waits for any toast, then requires it to be the API error text and not some other
            // message.
            waitUntil("failure") { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(a.getString(R.string.error_in_api), ShadowToast.getTextOfLatestToast())
        } finally { failing.stop(0); GroceryServer.start(port) }
    }

    /**
     * The email path shared by the switch test, ending with the same Home checks as emailSignIn.
     */
    private fun signIn(email: String, pass: String) {
        val a = signInScreen()
        a.type(R.id.et_email, email); a.type(R.id.et_pass, pass)
        a.click(R.id.btn_sign_in)
        assertHome(a, email, 1)
    }
}
