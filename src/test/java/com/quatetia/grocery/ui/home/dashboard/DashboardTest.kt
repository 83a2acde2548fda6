/*
 * Robolectric tests of the home dashboard. Each test signs a user up and in through ApiClient,
 * stores the returned user in PrefManager, then starts HomeActivity and waits until the three
 * seeded lists appear. Data is then changed through the dao or through clicks, and waitUntil polls
 * the dashboard RecyclerView until the change shows. Rows and their texts are read through view
 * holders, so only rows that are laid out can be inspected. The activity is torn down after each
 * test so it stops observing the shared database.
 */
package com.quatetia.grocery.ui.home.dashboard

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.grocery.AppTest
import com.quatetia.grocery.R
import com.quatetia.grocery.api.ApiClient
import com.quatetia.grocery.room.database.GroceryDatabase
import com.quatetia.grocery.room.entity.DashboardItem
import com.quatetia.grocery.room.entity.GroceryDetail
import com.quatetia.grocery.ui.home.HomeActivity
import com.quatetia.grocery.ui.home.listdetail.ListDetailFragment
import com.quatetia.grocery.ui.home.listsettings.ListSettingsActivity
import com.quatetia.grocery.util.Constants
import com.quatetia.grocery.util.PrefManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The tall h1500dp screen lets more dashboard rows be laid out at once, so their view holders can
 * be found by position.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1500dp")
class DashboardTest : AppTest() {
    /**
     * The database is fetched through the app's own getter on every access, not held by the test.
     */
    private val dao get() = GroceryDatabase.getDatabase(Constants.context).groceryDao()
    /**
     * The controller is set only in openHome, so close() checks isInitialized in case a test fails
     * before that point.
     */
    private lateinit var ctl: ActivityController<HomeActivity>
    private lateinit var home: HomeActivity

    // A live dashboard would seed its lists again into the next test's emptied database.
    @After
    fun close() { if (::ctl.isInitialized) ctl.pause().stop().destroy() }

    private val rv get() = home.findViewById<RecyclerView>(R.id.rv_dashboard_list)
    /**
     * The position must be laid out, or the non-null assertion fails.
     */
    private fun row(i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * Gives null for any position whose holder is not laid out, instead of failing.
     */
    private fun texts(id: Int) = (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(id)?.text?.toString() }
    private fun titles() = texts(R.id.tv_item_title)

    /** Signs Ann up and in on the server (the app's own API calls) and opens Home on the seeded lists. */
    private fun openHome(before: suspend () -> Unit = {}) {
        runBlocking {
            ApiClient.getInstance().userSignUpAsync("Ann", "ann@example.com", "secret1").await()
            // The sign-in response body must be present; its data is stored as the signed-in user.
            PrefManager.setUserPref(ApiClient.getInstance().userSignInAsync("ann@example.com", "secret1").await().body()!!.data)
            before()
        }
        ctl = Robolectric.buildActivity(HomeActivity::class.java).setup()
        home = ctl.get()
        rv.itemAnimator = null // rows change at once, without animations that wait for the clock
        // At least three rows means the seeding has finished.
        waitUntil("seeded lists") { rv.adapter!!.itemCount >= 3 }
    }

    /**
     * Runs raw SQL and returns the first column of every result row as an Int; use closes the
     * cursor.
     */
    private fun dbIds(sql: String) = GroceryDatabase.getDatabase(Constants.context).query(sql, null).use { c -> List(c.count) { c.moveToPosition(it); c.getInt(0) } }
    private fun addList(title: String) = runBlocking { dao.addDashboardItem(DashboardItem(title = title)) }

    @Test
    fun firstRunSeedsListsAndShowsCounts() {
        openHome()
        assertEquals(listOf("My Grocery List", "Favorites", "Recently Added"), titles())
        assertTrue(visibleTexts(home.window.decorView).contains("Signed in as ann@example.com"))
        // single() requires exactly one list with that title.
        val listId = dbIds("SELECT id FROM dashboard_table WHERE title = 'My Grocery List'").single()
        runBlocking {
            dao.addGroceryItem(GroceryDetail(itemName = "Milk", isFavourite = true, isRecent = true, dashboardItemId = listId))
            dao.addGroceryItem(GroceryDetail(itemName = "Eggs", isFavourite = true, dashboardItemId = listId))
        }
        // Both items count for My Grocery List and Favorites, but only Milk counts for Recently
        // Added, giving 2, 2 and 1.
        waitUntil("counts") { texts(R.id.tv_item_count) == listOf("2 items", "2 items", "1 items") }
    }

    @Test
    fun firstRunDownloadsCatalogue() {
        openHome()
        // The catalogue download runs in the background after Home starts, so its flag is polled.
        waitUntil("catalogue") { PrefManager.isItemDataAvailable() }
        PrefManager.getItemDataPref().run { assertTrue(categories.isNotEmpty() && icons.isNotEmpty() && items.isNotEmpty() && units.isNotEmpty()) }
    }

    @Test
    fun subscriptionSync() {
        openHome {
            // The app is expected to read this record back on start: price 9 and the second
            // timestamp, 1_800_000_000_000 ms, stored as the date string of 1_800_000_000 seconds.
            ApiClient.getInstance().addSubscriptionDetailAsync(false, true, 1_700_000_000_000, 1_800_000_000_000, "GPA.42", 9, "$").await()
        }
        waitUntil("subscription") { PrefManager.getSubOrderId() == "GPA.42" }
        assertEquals(9, PrefManager.getSubProductPrice())
        assertEquals(Constants.epochToDateString(1_800_000_000), PrefManager.getSubPurchaseTime())
    }

    @Test
    fun createList() {
        openHome()
        // The button opens a bottom sheet fragment tagged "bottomSheetAddList".
        home.findViewById<View>(R.id.fab_add_list).performClick(); idle()
        val sheet = home.supportFragmentManager.findFragmentByTag("bottomSheetAddList")!!.requireView()
        sheet.findViewById<EditText>(R.id.et_list_name).setText("Party")
        sheet.findViewById<View>(R.id.tv_create).performClick()
        waitUntil("new list") { titles().size == 4 }
        // A new list is appended after the three seeded ones, at index 3.
        assertEquals("Party", titles()[3])
    }

    @Test
    fun deleteLists() {
        openHome()
        addList("Party"); addList("BBQ")
        waitUntil("lists") { titles().size == 5 }
        row(0).findViewById<View>(R.id.cl_dashboard_item).performLongClick(); idle()
        // A long press on a seeded list must not offer deletion.
        assertFalse(home.findViewById<View>(R.id.tv_del_items).isShown)
        row(3).findViewById<View>(R.id.cl_dashboard_item).performLongClick(); idle()
        // A long press on a user-created list shows the delete action, while seeded rows get no
        // checkbox.
        assertTrue(home.findViewById<View>(R.id.tv_del_items).isShown)
        assertFalse(row(0).findViewById<View>(R.id.cb_checkbox).isShown)
        row(3).findViewById<CheckBox>(R.id.cb_checkbox).performClick()
        home.findViewById<View>(R.id.tv_del_items).performClick(); idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("deleted") { titles().size == 4 }
        // Only the checked Party list is removed, and BBQ keeps its place after the seeded lists.
        assertEquals(listOf("My Grocery List", "Favorites", "Recently Added", "BBQ"), titles())
    }

    @Test
    fun listSettingsFromDashboard() {
        openHome()
        addList("Party")
        waitUntil("lists") { titles().size == 4 }
        runBlocking { dao.addGroceryItem(GroceryDetail(itemName = "Milk", dashboardItemId = dbIds("SELECT id FROM dashboard_table WHERE title = 'Party'").single())) }
        // Party is row 3 and must show its one item before its settings are opened.
        waitUntil("Milk in Party") { texts(R.id.tv_item_count)[3] == "1 items" }
        row(3).findViewById<View>(R.id.cl_dashboard_item).performLongClick(); idle()
        // The long press reveals the row's settings button.
        row(3).findViewById<View>(R.id.tv_list_setting).performClick(); idle()
        // The settings screen is launched by hand from the intent home started, and its result is
        // handed back below.
        val started = shadowOf(home).nextStartedActivityForResult
        val settings = launch(ListSettingsActivity::class.java, started.intent)
        settings.findViewById<EditText>(R.id.et_list_name).setText("Party time")
        // Turning favourite on for the list is expected to make its item a favourite, so the
        // Favorites row (index 1) counts 1 item.
        settings.findViewById<View>(R.id.sw_is_fav).performClick()
        settings.findViewById<View>(R.id.tv_done).performClick()
        shadowOf(home).receiveResult(started.intent, shadowOf(settings).resultCode, shadowOf(settings).resultIntent)
        waitUntil("renamed, item made favourite") { titles()[3] == "Party time" && texts(R.id.tv_item_count)[1] == "1 items" }
    }

    @Test
    fun openList() {
        openHome()
        row(1).performClick(); idle()
        // Clicking a dashboard row replaces the container with a ListDetailFragment.
        val top = home.supportFragmentManager.findFragmentById(R.id.container) as ListDetailFragment
        // Row 1 is Favorites, and its item type 1 is passed in the fragment's arguments under
        // "extra_item_type".
        assertEquals(1, top.requireArguments().getInt("extra_item_type"))
        assertEquals("Favorites", visibleTexts(top.requireView()).first())
    }
}
