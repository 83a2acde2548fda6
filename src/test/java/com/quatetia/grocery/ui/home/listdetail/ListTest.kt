/*
 * Base class for list screen tests. openList starts HomeActivity, waits for the three seeded lists
 * and the stored catalogue, opens the first list and inserts the given items into it through the
 * dao. Every activity built through open is recorded and destroyed in reverse order after the
 * test. startedForResult and backToList work as a pair. The first stops home and remembers the
 * intent home started; the second delivers a finished activity's result against that intent and
 * resumes home, even when the result comes from a screen that home never started itself.
 * waitStored observes the dao's LiveData to poll the stored items of a list.
 */
package com.quatetia.grocery.ui.home.listdetail

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.grocery.AppTest
import com.quatetia.grocery.R
import com.quatetia.grocery.room.database.GroceryDatabase
import com.quatetia.grocery.room.entity.GroceryDetail
import com.quatetia.grocery.ui.home.HomeActivity
import com.quatetia.grocery.util.PrefManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowPopupMenu

/** Opens "My Grocery List" from the dashboard (after the first-run catalogue download) and fills it. */
abstract class ListTest : AppTest() {
    lateinit var homeCtl: ActivityController<HomeActivity>
    val home get() = homeCtl.get()
    lateinit var list: ListDetailFragment
    val dao get() = GroceryDatabase.getDatabase(home).groceryDao()
    val rv get() = list.requireView().findViewById<RecyclerView>(R.id.rv_list_items)

    /** The database outlives a test: a previous test's screens would still observe it. */
    @After
    fun closeScreens() { opened.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() } }
    private val opened = ArrayList<ActivityController<out Activity>>()
    /**
     * setup() takes the activity through create, start and resume before it is returned.
     */
    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(cls, intent).setup().also { opened += it }.get()

    fun openList(vararg items: GroceryDetail): ListDetailFragment {
        homeCtl = Robolectric.buildActivity(HomeActivity::class.java).setup().also { opened += it }
        val lists = home.findViewById<RecyclerView>(R.id.rv_dashboard_list)
        // Both the list seeding and the catalogue download must be finished before a list is
        // opened.
        waitUntil("lists seeded, catalogue stored") { PrefManager.isItemDataAvailable() && lists.adapter!!.itemCount == 3 }
        // Position 0 is the first seeded list, "My Grocery List".
        lists.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        list = home.supportFragmentManager.findFragmentById(R.id.container) as ListDetailFragment
        // The opened list's id is written into each given item through apply, which changes the
        // objects passed in, before they are inserted.
        val id = list.dashboardAndGroceryDetail.dashboardItem!!.id
        runBlocking { items.forEach { dao.addGroceryItem(it.apply { dashboardItemId = id }) } }
        // Returns once the adapter shows exactly the inserted number of rows, which is zero when
        // no items are given.
        waitUntil("items shown") { rv.adapter!!.itemCount == items.size }
        return list
    }

    /**
     * The intent of home's latest request for result; backToList needs it to have been set.
     */
    private var pending: Intent? = null

    /** Starts what [from] started for result, as Android would (home paused and stopped meanwhile). */
    fun <T : Activity> startedForResult(cls: Class<T>, from: Activity = home): T {
        val next = shadowOf(from).nextStartedActivityForResult
        assertEquals(cls.name, next.intent.component!!.className)
        // Home is stopped and its request remembered only when home started the screen; a screen
        // started by another activity leaves both alone.
        if (from === home) { homeCtl.pause().stop(); pending = next.intent }
        return open(cls, next.intent)
    }

    /** Hands [done]'s result to the list screen as the answer to what it started (a forwarded result too). */
    fun backToList(done: Activity) {
        // The result is delivered against home's remembered request, whichever activity produced
        // it.
        shadowOf(home).receiveResult(pending!!, shadowOf(done).resultCode, shadowOf(done).resultIntent)
        // restart and resume bring home back to the foreground, and idle() runs the work the
        // result posted.
        homeCtl.restart().resume(); idle()
    }

    /**
     * Defaults to the Bakery category, no price, zero quantity and not purchased.
     */
    fun item(name: String, cat: String = "Bakery", price: Double = 0.0, qty: Int = 0, bought: Boolean = false) =
        GroceryDetail(itemName = name, categoryName = cat, itemPrice = price, itemQuantity = qty, isPurchase = bought)

    /**
     * Lays out the list 5000 pixels tall before looking up the holder, so that rows below the
     * visible area also exist.
     */
    fun row(i: Int): View { rv.measure(0, 0); rv.layout(0, 0, 1000, 5000); return rv.findViewHolderForAdapterPosition(i)!!.itemView }
    fun click(id: Int) { list.requireView().findViewById<View>(id).performClick(); idle() }
    fun rowClick(i: Int, id: Int) { row(i).findViewById<View>(id).performClick(); idle() }
    /** The view of the dialog fragment shown under [tag]. */
    fun dialog(tag: String) = (home.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()
    fun popup(id: Int) {
        click(R.id.tv_settings)
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's listener is called directly with the menu item of the given id, which must
        // be present in that menu.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(id)); idle()
    }
    fun text(id: Int) = list.requireView().findViewById<TextView>(id).text.toString()
    /**
     * Reads the adapter's current rows, which can lag behind the database until a refresh arrives.
     */
    fun rows() = list.groceryAdapter.getGroceryList()
    /** Waits until the stored items of list [listId] (default: the open one) satisfy [done]. */
    fun waitStored(what: String, listId: Int = list.dashboardAndGroceryDetail.dashboardItem!!.id!!, done: (List<GroceryDetail>) -> Boolean) {
        var now: List<GroceryDetail>? = null
        val data = dao.getAllGroceryItem(listId)
        // observeForever needs no lifecycle owner, and the observer is removed in finally whether
        // the wait succeeds or fails.
        val o = Observer<List<GroceryDetail>> { now = it }
        data.observeForever(o)
        try { waitUntil(what) { now?.let(done) == true } }
        catch (e: AssertionError) { throw AssertionError("$what: ${now?.map { "${it.itemName}/${it.dashboardItemId}" }}") } finally { data.removeObserver(o) }
    }
}
