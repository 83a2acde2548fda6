/*
 * Robolectric tests of the add-item screen as reached from an open list. Each test opens a list
 * through ListTest, presses the list's add button and takes the AddItemActivity the list started
 * for result. It then ticks catalogue rows or feeds a scanned barcode, presses done and hands the
 * result back to the list before checking the stored rows. Filter tests press the add screen's
 * filter button, which finishes that screen and starts FilterItemsActivity with a plain start. The
 * filter's result is then delivered through backToList as the answer to the list's original
 * request. Every helper here assumes openList has already run, since each one reads views of the
 * list fragment or intents started by home.
 */
package com.quatetia.grocery.ui.home.additem

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.vision.barcode.Barcode
import com.notbytes.barcode_reader.BarcodeReaderActivity
import com.quatetia.grocery.R
import com.quatetia.grocery.api.responsemodels.Product
import com.quatetia.grocery.ui.home.additem.barcode.BarcodeItemActivity
import com.quatetia.grocery.ui.home.listdetail.ListTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.quatetia.grocery.util.Constants

@RunWith(RobolectricTestRunner::class)
class AddItemTest : ListTest() {
    /**
     * startedForResult also pauses home and remembers the intent the list started, so a later
     * backToList can answer that request.
     */
    private fun addItems(): AddItemActivity {
        list.requireView().findViewById<View>(R.id.btn_add_items).performClick()
        return startedForResult(AddItemActivity::class.java)
    }

    private fun shown(a: Activity): List<String> {
        val rv = a.findViewById<RecyclerView>(R.id.rv_add_items)
        // Without a measure and layout the RecyclerView has no child views and childCount is zero;
        // the 8000-pixel height lets many rows be bound at once, and the ticking of eleven rows
        // below depends on that.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 8000)
        // Only rows bound by the layout above are read, in on-screen order.
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_item_name).text.toString() }
    }

    private fun tick(a: Activity, name: String) {
        val rv = a.findViewById<RecyclerView>(R.id.rv_add_items)
        // The name must be among the rows shown() returns, because its index there is used as the
        // child position to click.
        val i = shown(a).indexOf(name)
        rv.getChildAt(i).findViewById<CheckBox>(R.id.cb_is_item_selected).performClick()
    }

    @Test
    fun searchTickAndDoneAddsNewItems() {
        openList(item("Bread"))
        val add = addItems()
        // The leading space and lower case must still match both catalogue names asserted next, so
        // the search has to ignore the space and letter case.
        add.findViewById<EditText>(R.id.et_item_name).setText(" br")
        assertEquals(listOf("Bread", "Chicken Breast"), shown(add))
        tick(add, "Bread"); tick(add, "Chicken Breast")
        add.findViewById<View>(R.id.tv_done).performClick()
        // The list stores the ticked items asynchronously, so the row count is polled instead of
        // read at once.
        backToList(add)
        waitUntil("Chicken Breast added") { rows().size == 2 }
        assertEquals(listOf("Bread", "Chicken Breast"), rows().map { it.itemName })
        // The category was never given by the test; it comes from the downloaded catalogue entry.
        assertEquals("Meat & Fish", rows()[1].categoryName)
    }

    @Test
    fun moreThanTenAddedAsksForARating() {
        openList()
        val add = addItems()
        // Ticks the first eleven catalogue rows, one more than ten, which is enough for the review
        // prompt.
        shown(add).take(11).forEach { tick(add, it) }
        add.findViewById<View>(R.id.tv_done).performClick()
        backToList(add)
        waitUntil("11 added") { rows().size == 11 }
        // The prompt is looked up as a fragment tagged "dialog_review" on the home activity.
        assertNotNull(home.supportFragmentManager.findFragmentByTag("dialog_review"))
    }

    @Test
    fun filterByPriceKeepsTheSubsetAfterChanges() {
        openList(item("Bread", price = 2.0), item("Milk", "Dairy & Eggs", price = 1.0), item("Cake", price = 9.0))
        val filter = open(FilterItemsActivity::class.java, forwardedFilter(addItems()))
        filter.findViewById<EditText>(R.id.et_min_price).setText("1.5")
        // A minimum of 1.5 above a maximum of 1 must be refused with a toast, and the filter
        // screen stays open so the maximum can be corrected.
        filter.findViewById<EditText>(R.id.et_max_price).setText("1")
        filter.findViewById<View>(R.id.tv_done).performClick()
        assertEquals(Constants.context.getString(R.string.max_price_restriction), ShadowToast.getTextOfLatestToast())
        // With the range 1.5 to 5, only Bread at 2.0 passes; Milk at 1.0 is below the range and
        // Cake at 9.0 is above it.
        filter.findViewById<EditText>(R.id.et_max_price).setText("5")
        filter.findViewById<View>(R.id.tv_done).performClick()
        backToList(filter)
        assertEquals(listOf("Bread"), rows().map { it.itemName })
        // The info text reports the kept count against the list's total, here 1 of 3.
        assertEquals("1 items of 3", text(R.id.tv_filtered_items_info))
        // The row object is kept so that its replacement after a refresh can be detected by
        // identity.
        val shown = rows()[0]
        rowClick(0, R.id.tv_item_name)
        // Crossing off an item reloads the list; once no row is the old object, the new data has
        // arrived, and the filter must still hide Milk and Cake.
        waitUntil("list refreshed") { rows().none { it === shown } }
        assertEquals(listOf("Bread" to true), rows().map { it.itemName to it.isPurchase })
    }

    @Test
    fun filterByCategory() {
        openList(item("Bread"), item("Milk", "Dairy & Eggs"))
        val filter = open(FilterItemsActivity::class.java, forwardedFilter(addItems()))
        filterCategory(filter, "Dairy & Eggs")
        filter.findViewById<View>(R.id.tv_done).performClick()
        backToList(filter)
        assertEquals(listOf("Milk"), rows().map { it.itemName })
    }

    /**
     * The category picker is never launched; the filter screen's request is answered directly with
     * RESULT_OK and a "selectedCategory" extra.
     */
    private fun filterCategory(filter: FilterItemsActivity, category: String) {
        filter.findViewById<View>(R.id.tv_category).performClick()
        val pick = shadowOf(filter).nextStartedActivityForResult.intent
        shadowOf(filter).receiveResult(pick, Activity.RESULT_OK, Intent().putExtra("selectedCategory", category))
    }

    @Test
    fun filterByCategoryAndPriceKeepsItemsMatchingBoth() {
        openList(item("Bread", price = 2.0), item("Cake", price = 9.0), item("Milk", "Dairy & Eggs", price = 1.0))
        val filter = open(FilterItemsActivity::class.java, forwardedFilter(addItems()))
        filterCategory(filter, "Bakery")
        // "." is not a number, so the lower bound has to be ignored rather than fail the filter;
        // Bread at 2.0 stays, Cake at 9.0 is over 5 and Milk is in another category.
        filter.findViewById<EditText>(R.id.et_min_price).setText(".")
        filter.findViewById<EditText>(R.id.et_max_price).setText("5")
        filter.findViewById<View>(R.id.tv_done).performClick()
        backToList(filter)
        assertEquals(listOf("Bread"), rows().map { it.itemName })
    }

    @Test
    fun budgetUnderAFilterCountsEveryPurchasedItem() {
        // Bread is already bought at 2.5 × 4 = 10.0, and Milk costs 6.0 × 1.
        openList(item("Bread", price = 2.5, qty = 4, bought = true), item("Milk", "Dairy & Eggs", price = 6.0, qty = 1))
        click(R.id.btn_add_budget)
        dialog("addBudgetDialog").findViewById<EditText>(R.id.et_budget).setText("15")
        dialog("addBudgetDialog").findViewById<View>(R.id.tv_budget_done).performClick(); idle()
        val filter = open(FilterItemsActivity::class.java, forwardedFilter(addItems()))
        filterCategory(filter, "Dairy & Eggs")
        filter.findViewById<View>(R.id.tv_done).performClick()
        backToList(filter)
        // Under the Dairy & Eggs filter, select all reaches only Milk, which is then marked
        // purchased from the toolbar menu.
        popup(R.id.select_edit_items); click(R.id.tv_select_all)
        list.requireView().findViewById<Toolbar>(R.id.item_toolbar).menu.performIdentifierAction(R.id.purchased_items, 0); idle()
        // Purchased must be 10.0 + 6.0 = 16.0, so Bread counts even though the filter hides it.
        assertEquals("16.0", text(R.id.tv_purchased))
    }

    @Test
    fun barcodeProductWithoutImagesOpens() {
        // The product screen is launched on its own with a Product extra under "barcode" and must
        // open and show the product's title.
        val product = launch(BarcodeItemActivity::class.java, Intent().putExtra("barcode", Product("Oat Milk", "Dairy & Eggs", "", emptyList())))
        assertEquals("Oat Milk", product.findViewById<TextView>(R.id.tv_item_title).text.toString())
    }

    private fun scan(add: AddItemActivity, code: String) {
        add.findViewById<View>(R.id.tv_bar_code).performClick()
        val scanner = shadowOf(add).nextStartedActivityForResult
        // The scanner is expected under request code 101, and receiveResult answers that request.
        assertEquals(101, scanner.requestCode)
        // The Barcode carries the code in both raw and display value and is returned under the
        // reader library's captured-barcode key, as the reader activity would return it.
        val barcode = Barcode().apply { rawValue = code; displayValue = code }
        shadowOf(add).receiveResult(scanner.intent, Activity.RESULT_OK, Intent().putExtra(BarcodeReaderActivity.KEY_CAPTURED_BARCODE, barcode))
    }

    @Test
    fun barcodeLookupAddsTheProduct() {
        openList()
        val add = addItems()
        scan(add, "8712345678906")
        // The lookup runs asynchronously; peek leaves the started intent in place so that
        // startedForResult can take it next.
        waitUntil("product screen") { shadowOf(add).peekNextStartedActivityForResult() != null }
        // Because the product screen is started from the add screen, home is not paused and the
        // remembered list request stays as it was.
        val product = startedForResult(BarcodeItemActivity::class.java, add)
        assertEquals("Whole Milk 1 L", product.findViewById<TextView>(R.id.tv_item_title).text.toString())
        product.findViewById<View>(R.id.tv_add_to_list).performClick()
        // The product screen's result is passed to the add screen by hand, since nothing else
        // delivers it.
        shadowOf(add).receiveResult(product.intent, shadowOf(product).resultCode, shadowOf(product).resultIntent)
        add.findViewById<View>(R.id.tv_done).performClick()
        backToList(add)
        waitUntil("milk added") { rows().size == 1 }
        // The name and category both come from the barcode lookup.
        assertEquals("Whole Milk 1 L" to "Dairy & Eggs", rows()[0].itemName to rows()[0].categoryName)
    }

    @Test
    fun unknownBarcodeIsNotAvailable() {
        openList()
        val add = addItems()
        scan(add, "1234567890123")
        // An unknown code must produce a dialog, and its message text is then compared.
        waitUntil("answer") { ShadowDialog.getLatestDialog() != null }
        assertEquals("Scanned item information is not available in database",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }

    private fun forwardedFilter(add: AddItemActivity): Intent {
        add.findViewById<View>(R.id.tv_filter).performClick()
        // The add screen finishes itself and starts the filter with a plain start rather than for
        // result, so the filter's answer goes to the list through the request remembered earlier.
        assertEquals(true, add.isFinishing)
        return shadowOf(add).nextStartedActivity.also { assertEquals(FilterItemsActivity::class.java.name, it.component!!.className) }
    }
}
