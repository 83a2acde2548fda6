/*
 * Tests AddChangeStoreActivity: adding, renaming and deleting stores, refusing a duplicate name,
 * and returning the ticked store under the storeStr extra. Rows are read from bound view holders
 * on a tall screen with no item animator, and the list is kept in case-insensitive name order. Two
 * tests check that the choice follows the store, not the row position, across scrolling and across
 * deleting a row above it.
 */
package com.quatetia.grocery.ui.home.addchangestore

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.grocery.AppTest
import com.quatetia.grocery.R
import com.quatetia.grocery.room.database.GroceryDatabase
import com.quatetia.grocery.room.entity.LocalStore
import com.quatetia.grocery.util.Constants
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1500dp")
class StoresTest : AppTest() {
    private val screen by lazy { launch(AddChangeStoreActivity::class.java, Intent().putExtra("itemName", "Party"))
        .also { it.findViewById<RecyclerView>(R.id.rv_store).itemAnimator = null } }
    private val rv get() = screen.findViewById<RecyclerView>(R.id.rv_store)
    private val dao get() = GroceryDatabase.getDatabase(Constants.context).groceryDao()
    private fun row(i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * Gives null for rows without a bound view holder, so a full name comparison fails until every
     * row is laid out.
     */
    private fun names() = (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.tv_category_name)?.text?.toString() }
    private fun add(name: String) {
        screen.findViewById<EditText>(R.id.et_store_name).setText(name)
        screen.findViewById<View>(R.id.tv_add).performClick()
        idle()
    }

    @Test
    fun addRenameDeleteAndPick() {
        add("Lidl"); add("aldi"); add("Costco")
        // Added as Lidl, aldi, Costco, but sorted as aldi, Costco, Lidl regardless of case.
        waitUntil("stores") { names() == listOf("aldi", "Costco", "Lidl") }
        row(0).findViewById<View>(R.id.tv_edit).performClick(); idle()
        val edit = (screen.supportFragmentManager.findFragmentByTag("editNameDialog") as DialogFragment).requireView()
        // Renaming aldi to Zeeman moves it from first place to last.
        edit.findViewById<EditText>(R.id.et_input).setText("Zeeman")
        edit.findViewById<View>(R.id.tv_done).performClick()
        waitUntil("renamed") { names() == listOf("Costco", "Lidl", "Zeeman") }
        // Row 0 is now Costco, which the confirmation deletes.
        row(0).findViewById<View>(R.id.tv_delete).performClick(); idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("deleted") { names() == listOf("Lidl", "Zeeman") }
        // Ticks Zeeman, now at position 1, which done must return.
        row(1).findViewById<View>(R.id.cb_is_category_selected).performClick(); idle()
        screen.findViewById<View>(R.id.tv_done).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("Zeeman", shadowOf(screen).resultIntent.getStringExtra("storeStr"))
    }

    @Test
    fun duplicateNameIsRefused() {
        add("Lidl")
        waitUntil("store") { names() == listOf("Lidl") }
        // The second Lidl must be refused with a toast and leave a single row.
        add("Lidl")
        // Waits on the looper and in real time, then drains the looper again, so the refusal toast
        // has had its chance to appear before the checks.
        idleFor(500); Thread.sleep(300); idle()
        assertEquals("Store already exists!", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Lidl"), names())
    }

    private fun pick(i: Int) { row(i).findViewById<View>(R.id.cb_is_category_selected).performClick(); idle() }
    /**
     * Returns null if the screen set no result intent.
     */
    private fun done(): String? {
        screen.findViewById<View>(R.id.tv_done).performClick()
        return shadowOf(screen).resultIntent?.getStringExtra("storeStr")
    }

    @Test
    fun storeChosenAfterScrollingIsTheOneReturned() {
        // Adds S01 to S60. The zero padding makes the sorted order follow the numbers, so position
        // 59 is S60.
        runBlocking { (1..60).forEach { dao.addStore(LocalStore(name = "S%02d".format(it))) } }
        waitUntil("stores") { rv.adapter!!.itemCount == 60 }
        // Ticks S01, then scrolls to the end and ticks S60; only the later pick may come back,
        // even though the list was scrolled in between.
        pick(0)
        rv.scrollToPosition(59); idle()
        pick(59)
        assertEquals("S60", done())
    }

    @Test
    fun choiceFollowsItsStoreWhenOneAboveIsDeleted() {
        add("Aldi"); add("Lidl"); add("Spar")
        waitUntil("stores") { names() == listOf("Aldi", "Lidl", "Spar") }
        // Ticks Lidl at position 1. Deleting Aldi above it moves Lidl to position 0, and done must
        // still return Lidl, not Spar, which is now at position 1.
        pick(1)
        row(0).findViewById<View>(R.id.tv_delete).performClick(); idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("deleted") { names() == listOf("Lidl", "Spar") }
        assertEquals("Lidl", done())
    }
}
