package com.quatetia.grocery.account

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quatetia.grocery.AppTest
import com.quatetia.grocery.R
import com.quatetia.grocery.api.ApiClient
import com.quatetia.grocery.data.User
import com.quatetia.grocery.room.database.GroceryDatabase
import com.quatetia.grocery.room.entity.DashboardItem
import com.quatetia.grocery.ui.home.HomeActivity
import com.quatetia.grocery.util.Constants
import com.quatetia.grocery.util.PrefManager
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

// Steps shared by the account tests (sign-in, sign-up, passwords) and SettingsTest.
fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)
fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/** An email account on the server, made through the app's own API client. */
fun register(email: String, pass: String) = runBlocking { ApiClient.getInstance().userSignUpAsync("Ann", email, pass).await() }

/**
 * A getter, so every step reaches the database through Constants.context at the time of the call.
 */
private val db get() = GroceryDatabase.getDatabase(Constants.context)

/** The state a logout of [email] leaves (see SettingsFragment), with one list of that user's. */
fun loggedOutWithList(email: String) {
    // The previous email is what the next sign-in is compared with. The same email keeps the list
    // and another email wipes it (see SignInTest).
    PrefManager.setUserPref(User(token = "old"))
    PrefManager.putPreviousUserEmail(email)
    runBlocking { db.groceryDao().addDashboardItem(DashboardItem(title = "Party")) }
}

/**
 * Counts rows with plain SQL instead of a LiveData query, so no observer or waiting is needed.
 */
fun listCount() = db.openHelper.readableDatabase.query("SELECT COUNT(*) FROM dashboard_table").use { it.moveToFirst(); it.getInt(0) }

/** A signed-in [email] user as the sign-in screen leaves it (server token, login type). */
fun signedIn(email: String, pass: String, loginType: Int = 1) {
    register(email, pass)
    // Signs in through the API so the stored user carries a real server token. The !! fails the
    // step outright if the server refuses.
    val user = runBlocking { ApiClient.getInstance().userSignInAsync(email, pass).await() }.body()!!.data
    PrefManager.setUserPref(user); PrefManager.putLoginType(loginType)
}

/** HomeActivity on its Settings tab. */
fun AppTest.settingsScreen(): HomeActivity {
    val home = launch(HomeActivity::class.java)
    // Selecting the item switches the tab. Idling the main looper lets the fragment transaction
    // run before the caller looks up its views.
    home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_settings
    shadowOf(Looper.getMainLooper()).idle()
    return home
}
