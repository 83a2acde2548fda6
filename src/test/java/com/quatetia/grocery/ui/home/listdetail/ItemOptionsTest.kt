/*
 * Robolectric tests of the per-item options dialog on an open list. option() opens the dialog from
 * a row's edit view and clicks one of its entries, which leads to a follow-up dialog or a picker
 * activity. Pickers are never driven; pick() sets their result and hands it to the list. Every
 * change is then confirmed against the database with waitStored.
 */
package com.quatetia.grocery.ui.home.listdetail

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.widget.Toolbar
import android.widget.TextView
import com.quatetia.grocery.R
import com.quatetia.grocery.ui.home.addchangecategory.AddChangeCategoryActivity
import com.quatetia.grocery.ui.home.addchangestore.AddChangeStoreActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ItemOptionsTest : ListTest() {
    /**
     * The row's edit view opens a dialog fragment tagged "optionsDialog"; idle() lets the chosen
     * entry's follow-up dialog or activity start.
     */
    private fun option(i: Int, id: Int) { rowClick(i, R.id.tv_edit_tiem); dialog("optionsDialog").findViewById<View>(id).performClick(); idle() }
    private fun pick(cls: Class<out Activity>, key: String, value: String) {
        val picker = startedForResult(cls)
        // The picker returns RESULT_OK with the given extra and finishes, and backToList then
        // delivers that to the list as the answer to its request.
        picker.setResult(Activity.RESULT_OK, Intent().putExtra(key, value)); picker.finish()
        backToList(picker)
    }

    @Test
    fun editEveryOptionOfAnItem() {
        openList(item("Bread"))
        option(0, R.id.tv_edit_names_notes)
        dialog("editNotes").findViewById<EditText>(R.id.et_item_name).setText("Rye bread")
        dialog("editNotes").findViewById<EditText>(R.id.et_notes).setText("sliced")
        dialog("editNotes").findViewById<View>(R.id.tv_done).performClick()
        waitStored("name and notes") { it[0].itemName == "Rye bread" && it[0].itemNote == "sliced" }

        option(0, R.id.tv_change_category)
        pick(AddChangeCategoryActivity::class.java, "selectedCategory", "Pantry")
        waitStored("category") { it[0].categoryName == "Pantry" }

        option(0, R.id.tv_edit_price_quality)
        val price = dialog("editPrice")
        price.findViewById<EditText>(R.id.et_price).setText("2.5")
        price.findViewById<EditText>(R.id.et_quantity).setText("4")
        // Entry 6 of the unit spinner is expected to store as "Kg".
        price.findViewById<Spinner>(R.id.sp_unit).setSelection(6)
        // The total updates before done is pressed: 2.5 × 4 = 10.0.
        assertEquals("10.0", price.findViewById<TextView>(R.id.tv_total_cost).text.toString())
        price.findViewById<View>(R.id.tv_done).performClick()
        waitStored("price") { it[0].itemPrice == 2.5 && it[0].itemQuantity == 4 && it[0].itemUnit == "Kg" }

        option(0, R.id.tv_assign_store)
        pick(AddChangeStoreActivity::class.java, "storeStr", "Lidl")
        waitStored("store") { it[0].assignedStore == "Lidl" }

        option(0, R.id.tv_purchased_item)
        waitStored("purchased") { it[0].isPurchase }
        waitUntil("shown") { rows()[0].itemName == "Rye bread" }
        // A row's visible texts start with category, name, notes and store, in that order.
        assertEquals(listOf("Pantry", "Rye bread", "sliced", "Lidl"), visibleTexts(row(0)).take(4))
    }

    @Test
    fun storeForOneItemLeavesAnEarlierSelectionAlone() {
        openList(item("Bread"), item("Eggs"))
        // Row 0 is selected in edit mode and made a favourite from the toolbar, so an earlier
        // selection exists before the store is assigned to row 1 alone.
        popup(R.id.select_edit_items); row(0).findViewById<CheckBox>(R.id.cb_is_selected).performClick()
        list.requireView().findViewById<Toolbar>(R.id.item_toolbar).menu.performIdentifierAction(R.id.add_to_fav, 0); idle()
        option(1, R.id.tv_assign_store)
        pick(AddChangeStoreActivity::class.java, "storeStr", "Lidl")
        waitStored("store") { it[1].assignedStore == "Lidl" }
        // The store must go only to the item whose options were opened, not to the row selected
        // earlier.
        assertEquals("", rows()[0].assignedStore)
    }

    @Test
    fun refusedEmptyNameIsNotKeptAfterCancel() {
        openList(item("Bread"))
        option(0, R.id.tv_edit_names_notes)
        dialog("editNotes").findViewById<EditText>(R.id.et_item_name).setText("")
        // Done with an empty name is refused, leaving the dialog open for the cancel that follows.
        dialog("editNotes").findViewById<View>(R.id.tv_done).performClick()
        dialog("editNotes").findViewById<View>(R.id.tv_cancel).performClick(); idle()
        // A later option on the same item must not carry the refused empty name into storage.
        option(0, R.id.tv_purchased_item)
        waitStored("purchased") { it[0].isPurchase }
        assertEquals("Bread", rows()[0].itemName)
    }

    @Test
    fun quantityBeyondTheIntRangeKeepsTheOldQuantity() {
        openList(item("Bread", price = 2.0, qty = 3))
        option(0, R.id.tv_edit_price_quality)
        // 99999999999 exceeds Int.MAX_VALUE (2147483647), so it cannot become a quantity, and the
        // stored 3 must remain.
        dialog("editPrice").findViewById<EditText>(R.id.et_quantity).setText("99999999999")
        dialog("editPrice").findViewById<View>(R.id.tv_done).performClick(); idle()
        assertEquals(3, rows()[0].itemQuantity)
    }
}
