/*
 * Edits a list's settings screen from start to finish and checks the list it hands back. The test
 * seeds categories and a store in the database and opens the screen with a parcelled list. It then
 * renames the list, picks both sort orders from a dialog and picks a category and a store in
 * screens started for result, whose results it delivers by hand. Finally it flips three switches,
 * taps Done and reads the result intent.
 */
package com.quatetia.grocery.ui.home.listsettings

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.grocery.AppTest
import com.quatetia.grocery.R
import com.quatetia.grocery.room.database.GroceryDatabase
import com.quatetia.grocery.room.entity.DashboardAndGroceryDetail
import com.quatetia.grocery.room.entity.DashboardItem
import com.quatetia.grocery.room.entity.GroceryDetail
import com.quatetia.grocery.room.entity.LocalCategory
import com.quatetia.grocery.room.entity.LocalStore
import com.quatetia.grocery.ui.home.addchangecategory.AddChangeCategoryActivity
import com.quatetia.grocery.ui.home.addchangestore.AddChangeStoreActivity
import com.quatetia.grocery.util.Constants
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ListSettingsTest : AppTest() {

    /** Opens the screen [clickId] starts for result, ticks its row [name], taps Done and hands the result back. */
    private fun pick(settings: Activity, clickId: Int, rvId: Int, name: String, shown: List<String>) {
        // The tap must start a screen for result; the test launches that screen itself from the
        // started intent's component name.
        settings.findViewById<View>(clickId).performClick()
        val started = shadowOf(settings).nextStartedActivityForResult
        // The unchecked cast to Class<Activity> holds because the component names an activity.
        val screen = launch(Class.forName(started.intent.component!!.className) as Class<Activity>, started.intent)
        val rv = screen.findViewById<RecyclerView>(rvId)
        // Waits until the adapter has rows and position 0 has a view holder. The mapping that
        // follows needs a holder at every position, and !! throws at any position that has none.
        waitUntil(name) { rv.adapter!!.itemCount > 0 && rv.findViewHolderForAdapterPosition(0) != null }
        val rows = (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
        // The category and store pickers both label their rows with tv_category_name, so one
        // helper serves both.
        assertEquals(shown, rows.map { it.findViewById<TextView>(R.id.tv_category_name).text.toString() })
        rows.first { it.findViewById<TextView>(R.id.tv_category_name).text == name }.findViewById<View>(R.id.cb_is_category_selected).performClick()
        idle()
        screen.findViewById<View>(R.id.tv_done).performClick()
        // Delivers the picked screen's result code and intent back to the settings screen, as the
        // system would on return. It must come after Done, which sets that result.
        shadowOf(settings).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    private fun sort(settings: ListSettingsActivity, clickId: Int, choice: Int) {
        settings.findViewById<View>(clickId).performClick(); idle()
        (settings.supportFragmentManager.findFragmentByTag("sortDialog") as DialogFragment).requireView().findViewById<View>(choice).performClick()
        idle()
    }

    @Test
    fun editsAndReturnsTheList() {
        runBlocking {
            GroceryDatabase.getDatabase(Constants.context).groceryDao().run { addCategory(LocalCategory(name = "Bakery")); addCategory(LocalCategory(name = "Dairy")); addStore(LocalStore(name = "Aldi")) }
        }
        val list = DashboardAndGroceryDetail(DashboardItem(id = 7, title = "Party"), listOf(GroceryDetail(id = 1, itemName = "Milk", dashboardItemId = 7)))
        val settings = launch(ListSettingsActivity::class.java, Intent().putExtra("listItem", list))
        settings.findViewById<EditText>(R.id.et_list_name).setText("Party time")
        sort(settings, R.id.tv_current_sort_order, R.id.tv_descending)
        sort(settings, R.id.tv_item_sort_order, R.id.tv_ascending)
        // the category picker lists in the chosen category order
        pick(settings, R.id.tv_default_category, R.id.rv_category, "Bakery", listOf("Dairy", "Bakery"))
        pick(settings, R.id.tv_store, R.id.rv_store, "Aldi", listOf("Aldi"))
        // Each switch gets exactly one tap. The result should be favourite and recent on, and
        // store name in the list off.
        for (id in listOf(R.id.sw_is_fav, R.id.sw_show_recent, R.id.sw_show_store)) settings.findViewById<View>(id).performClick()
        settings.findViewById<View>(R.id.tv_done).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
        // The edited list comes back under the same "listItem" extra that it was opened with.
        val back = shadowOf(settings).resultIntent.getParcelableExtra<DashboardAndGroceryDetail>("listItem")!!
        with(back.dashboardItem!!) {
            assertEquals(listOf("Party time", "Bakery", "Descending", "Ascending", "Aldi"), listOf(title, defaultCategory, categorySortOrder, itemsSortOrder, defaultStore))
            assertEquals(listOf(true, true, false), listOf(isFavourite, isRecent, showStoreNameInList))
        }
        // The list's favourite and recent flags should also be set on its one grocery item, Milk.
        assertEquals(listOf(true, true), back.groceryDetailList!!.single().let { listOf(it.isFavourite, it.isRecent) })
    }
}
