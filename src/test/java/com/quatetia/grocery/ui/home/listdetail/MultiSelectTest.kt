/*
 * Drives a list screen through its multi-select toolbar and checks each bulk action against what
 * gets stored. Rows are selected through the popup, either all at once or one checkbox at a time,
 * and then a toolbar action runs. Assigning a store and copying or moving items start other
 * screens, and the tests answer those screens by hand. The list helpers and the seeded items come
 * from ListTest.
 */
package com.quatetia.grocery.ui.home.listdetail

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.grocery.R
import com.quatetia.grocery.room.entity.DashboardItem
import com.quatetia.grocery.ui.home.addchangestore.AddChangeStoreActivity
import com.quatetia.grocery.ui.home.recipedetail.listselection.ListSelectionActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MultiSelectTest : ListTest() {
    private fun selectAll() { popup(R.id.select_edit_items); click(R.id.tv_select_all) }
    /**
     * Runs the action through the toolbar's menu instead of a view click, then idles so the
     * resulting work runs before the next check.
     */
    private fun menu(id: Int) { list.requireView().findViewById<Toolbar>(R.id.item_toolbar).menu.performIdentifierAction(id, 0); idle() }
    private fun tickRow(i: Int) { row(i).findViewById<CheckBox>(R.id.cb_is_selected).performClick() }

    @Test
    fun selectAllAndApplyEachBulkAction() {
        openList(item("Bread"), item("Milk"))
        selectAll()
        assertEquals("2 Selected", text(R.id.tv_selected_count))
        menu(R.id.add_to_fav)
        // Favourites is checked first. Each later action starts again from select-all, because the
        // selection does not carry over from one action to the next.
        waitStored("favourites") { it.all { d -> d.isFavourite } }
        selectAll(); menu(R.id.purchased_items)
        waitStored("purchased") { it.all { d -> d.isPurchase } }
        selectAll(); menu(R.id.not_purchased_items)
        waitStored("not purchased") { it.none { d -> d.isPurchase } }
        selectAll(); menu(R.id.assign_store)
        val store = startedForResult(AddChangeStoreActivity::class.java)
        // The store screen's answer is built by hand: RESULT_OK plus a "storeStr" extra. Every
        // item should then carry "Lidl" as its assigned store.
        store.setResult(Activity.RESULT_OK, Intent().putExtra("storeStr", "Lidl")); store.finish()
        backToList(store)
        waitStored("store") { it.all { d -> d.assignedStore == "Lidl" } }
        // Index 1 is Milk, so deleting it should leave only Bread.
        popup(R.id.select_edit_items); tickRow(1)
        assertEquals("1 Selected", text(R.id.tv_selected_count))
        menu(R.id.delete_items)
        waitStored("milk deleted") { it.map { d -> d.itemName } == listOf("Bread") }
    }

    private fun sendTo(title: String) {
        // Writes the intent the home screen last started into a Parcel, rewinds to position 0
        // (reading would otherwise start at the end of what was written) and reads back a fresh
        // Intent. The picker therefore gets its extras in parcelled form.
        val i = Parcel.obtain().run { shadowOf(home).nextStartedActivity.writeToParcel(this, 0); setDataPosition(0); Intent.CREATOR.createFromParcel(this) }
        val pick = open(ListSelectionActivity::class.java, i)
        val rv = pick.findViewById<RecyclerView>(R.id.rv_list_selection)
        // Waits for three lists to be loaded, which includes the "Party" list added by the test.
        waitUntil("lists") { rv.adapter!!.itemCount == 3 }
        // Measures and lays out the RecyclerView by hand. Until it is laid out it has no child
        // rows to search.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 3000)
        (0 until rv.childCount).map { rv.getChildAt(it) }.single { it.findViewById<TextView>(R.id.tv_item_title).text == title }.performClick()
        idle()
    }

    @Test
    fun copyAndMoveToAnotherList() {
        openList(item("Bread"), item("Milk"))
        // A fixed id lets the later waitStored calls name this list directly.
        runBlocking { dao.addDashboardItem(DashboardItem(id = 100000, title = "Party")) }
        // Row 0 is Bread. After it is copied, Party should hold only Bread.
        popup(R.id.select_edit_items); tickRow(0); menu(R.id.copy_items)
        sendTo("Party")
        assertEquals("1 copied to Party", ShadowToast.getTextOfLatestToast())
        waitStored("copied", 100000) { it.map { d -> d.itemName } == listOf("Bread") }
        // Row 1 is Milk. After the move, Party holds Bread and Milk (sorted before comparing), and
        // the original list keeps only Bread.
        popup(R.id.select_edit_items); tickRow(1); menu(R.id.move_items)
        sendTo("Party")
        assertEquals("1 moved to Party", ShadowToast.getTextOfLatestToast())
        waitStored("moved", 100000) { it.map { d -> d.itemName }.sorted() == listOf("Bread", "Milk") }
        waitStored("left") { it.map { d -> d.itemName } == listOf("Bread") }
    }
}
