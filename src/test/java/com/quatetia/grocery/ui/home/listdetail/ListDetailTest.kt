/*
 * Robolectric tests of the list detail screen inside HomeActivity. Items are inserted through
 * ListTest.openList. The tests then click rows, the budget dialog and the settings popup, and
 * check the adapter's rows, the visible texts or the stored items through waitStored. They cover
 * the sort order with category headers, single- and double-tap crossing off, budget totals and
 * colour, hiding purchased items, bulk popup actions, and list settings reaching the items.
 */
package com.quatetia.grocery.ui.home.listdetail

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.grocery.R
import com.quatetia.grocery.ui.home.additem.AddItemActivity
import com.quatetia.grocery.ui.home.listsettings.ListSettingsActivity
import com.quatetia.grocery.util.PrefManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ListDetailTest : ListTest() {
    @Test
    fun itemsSortedWithCategoryHeadersAndCount() {
        openList(item("Milk", "Dairy & Eggs"), item("Bananas", "Fruits & Vegetables"), item("Bread"), item("Apples", "Fruits & Vegetables"))
        // Rows are ordered by category and then by name: Bakery, then Dairy & Eggs, then Fruits &
        // Vegetables with Apples before Bananas.
        assertEquals(listOf("Bread", "Milk", "Apples", "Bananas"), rows().map { it.itemName })
        // Only the first row of each category carries the header, so Bananas, which follows
        // Apples, has none.
        assertEquals(listOf(true, true, true, false), rows().map { it.isShowCategory })
        assertEquals("4 items", text(R.id.tv_items_info))
        // A row shows its category header before the item name.
        assertEquals(listOf("Bakery", "Bread"), visibleTexts(row(0)).take(2))
    }

    @Test
    fun tapCrossesOffAndHeartMarksFavourite() {
        openList(item("Bread"))
        rowClick(0, R.id.tv_item_name)
        waitStored("crossed off") { it[0].isPurchase }
        rowClick(0, R.id.tv_fav)
        waitStored("favourite") { it[0].isFavourite }
    }

    @Test
    fun doubleTapSettingNeedsTwoQuickTaps() {
        // Crossing off type 1 requires a double tap, as the test's name says.
        PrefManager.putCrossOffItemsType(1)
        openList(item("Bread"))
        rowClick(0, R.id.tv_item_name)
        // The clock moves 900 ms between the first two taps, which must be too slow to count as a
        // double tap.
        idleFor(900)
        rowClick(0, R.id.tv_item_name)
        // Checked at once, since a tap that does not count stores nothing to wait for.
        assertFalse(rows()[0].isPurchase)
        rowClick(0, R.id.tv_item_name)
        waitStored("crossed off") { it[0].isPurchase }
    }

    private fun budget() = listOf(R.id.tv_budget, R.id.tv_purchased, R.id.tv_remaining, R.id.tv_remaining_text).map { text(it) }

    @Test
    fun budgetShowsSpentAndRemainingThenRedWhenOverspent() {
        // Bread is already bought at 2.5 × 4 = 10.0, and Milk costs 6.0 × 1.
        openList(item("Bread", price = 2.5, qty = 4, bought = true), item("Milk", price = 6.0, qty = 1))
        click(R.id.btn_add_budget)
        dialog("addBudgetDialog").findViewById<EditText>(R.id.et_budget).setText("15")
        dialog("addBudgetDialog").findViewById<View>(R.id.tv_budget_done).performClick(); idle()
        // Budget 15.0, spent 10.0, remaining 15.0 − 10.0 = 5.0.
        assertEquals(listOf("15.0", "10.0", "5.0", "Remaining"), budget())
        assertEquals("Edit Budget", text(R.id.btn_add_budget))
        rowClick(1, R.id.tv_item_name)
        // Crossing off Milk makes spent 16.0, one over the budget, so the third field shows 1.0
        // under the label "Crossed".
        assertEquals(listOf("15.0", "16.0", "1.0", "Crossed"), budget())
        assertEquals(ContextCompat.getColor(home, R.color.red), list.requireView().findViewById<TextView>(R.id.tv_remaining).currentTextColor)
    }

    @Test
    fun budgetThatIsNotANumberIsRefused() {
        openList(item("Bread"))
        click(R.id.btn_add_budget)
        // "." is not a number, and the budget is refused with a toast.
        dialog("addBudgetDialog").findViewById<EditText>(R.id.et_budget).setText(".")
        dialog("addBudgetDialog").findViewById<View>(R.id.tv_budget_done).performClick(); idle()
        assertEquals("Budget should be greater than 0$!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun hideAndShowPurchased() {
        openList(item("Bread", bought = true), item("Milk"))
        click(R.id.tv_show_hide)
        // Hiding is stored on purchased items only, and their rows' name views become GONE.
        waitStored("hidden") { it.single { d -> d.itemName == "Bread" }.isHidden }
        assertEquals(listOf(View.GONE, View.VISIBLE), (0..1).map { row(it).findViewById<View>(R.id.tv_item_name).visibility })
        click(R.id.tv_show_hide)
        waitStored("shown") { it.none { d -> d.isHidden } }
        assertEquals(View.VISIBLE, row(0).findViewById<View>(R.id.tv_item_name).visibility)
    }

    @Test
    fun settingsPopupMarksAllNotPurchasedDeletesPurchasedAndAll() {
        openList(item("Bread", bought = true), item("Eggs"), item("Milk", bought = true))
        // Clears the purchased flag on every item.
        popup(R.id.not_purchased_all)
        waitStored("none purchased") { it.none { d -> d.isPurchase } }
        popup(R.id.delete_purchased)
        // With nothing purchased, deleting purchased items leaves all three rows.
        assertEquals(3, rv.adapter!!.itemCount)
        // Row 0 is Bread, because of the sort order.
        rowClick(0, R.id.tv_item_name)
        waitStored("bread crossed") { it.count { d -> d.isPurchase } == 1 }
        popup(R.id.delete_purchased)
        waitStored("bread deleted") { it.map { d -> d.itemName } == listOf("Eggs", "Milk") }
        popup(R.id.delete_all_items)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitStored("all deleted") { it.isEmpty() }
        waitUntil("empty list shown") { list.requireView().findViewById<View>(R.id.tv_no_items).isShown }
    }

    /**
     * Opens list settings from the popup, applies the change, presses done and delivers the result
     * to the list.
     */
    private fun listSettings(change: (ListSettingsActivity) -> Unit) {
        popup(R.id.list_settings)
        val settings = startedForResult(ListSettingsActivity::class.java)
        change(settings)
        settings.findViewById<View>(R.id.tv_done).performClick()
        backToList(settings)
    }

    @Test
    fun listSettingsFromThePopupKeepsItemsChangedSinceOpening() {
        openList(item("Bread"), item("Milk"))
        // opened again, the list comes with its two items
        home.onBackPressed(); idle()
        // Reopening the list creates a new fragment, so the list reference must be read again
        // below.
        home.findViewById<RecyclerView>(R.id.rv_dashboard_list).findViewHolderForAdapterPosition(0)!!.itemView.performClick(); idle()
        list = home.supportFragmentManager.findFragmentById(R.id.container) as ListDetailFragment
        waitUntil("items shown") { rv.adapter!!.itemCount == 2 }
        // Bread is crossed off after the list was opened, so that the settings result must not
        // overwrite this newer state.
        rowClick(0, R.id.tv_item_name)
        waitStored("crossed off") { it[0].isPurchase }
        listSettings { it.findViewById<View>(R.id.sw_is_fav).performClick() }
        // Every item becomes a favourite, and Bread keeps the purchased flag set after the screen
        // opened.
        waitStored("written back, Bread still crossed off") { it.all { d -> d.isFavourite } && it.single { d -> d.itemName == "Bread" }.isPurchase }
    }

    @Test
    fun listSettingsDefaultsReachTheItemsAddedNext() {
        openList()
        // Adds one item by typing its name, laying out the results, ticking the first one and
        // pressing done.
        val add = { name: String ->
            click(R.id.btn_add_items)
            val screen = startedForResult(AddItemActivity::class.java)
            screen.findViewById<EditText>(R.id.et_item_name).setText(name)
            screen.findViewById<RecyclerView>(R.id.rv_add_items).run { measure(0, 0); layout(0, 0, 1000, 8000) }
            screen.findViewById<RecyclerView>(R.id.rv_add_items).getChildAt(0).findViewById<View>(R.id.cb_is_item_selected).performClick()
            screen.findViewById<View>(R.id.tv_done).performClick()
            backToList(screen)
        }
        // Turning favourite on in list settings must apply to the items added afterwards.
        listSettings { it.findViewById<View>(R.id.sw_is_fav).performClick() }
        add("Bread")
        waitStored("favourite added") { it.single().isFavourite }
        // Turning it off again means the next item, Milk, is added without the favourite flag.
        listSettings { it.findViewById<View>(R.id.sw_is_fav).performClick() }
        add("Milk")
        waitStored("plain added") { it.size == 2 && !it.single { d -> d.itemName == "Milk" }.isFavourite }
    }
}
