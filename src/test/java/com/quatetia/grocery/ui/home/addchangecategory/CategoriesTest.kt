/*
 * Exercises AddChangeCategoryActivity opened for a list named Party: adding categories, renaming
 * one and changing its icon through nested dialogs, deleting one after confirmation, and picking
 * one as the result. Rows are read through the RecyclerView's view holders. The h1500dp height and
 * the removed item animator give every row a laid-out holder while names() is polled. A second
 * test rebuilds the activity while the edit dialog is open and expects the dialog to be gone.
 */
package com.quatetia.grocery.ui.home.addchangecategory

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
import com.quatetia.grocery.data.AllData
import com.quatetia.grocery.data.Icon
import com.quatetia.grocery.room.entity.LocalCategory
import com.quatetia.grocery.room.database.GroceryDatabase
import com.quatetia.grocery.util.Constants
import com.quatetia.grocery.util.PrefManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1500dp")
class CategoriesTest : AppTest() {
    /**
     * Launched lazily on first use, so the icon data a test stores at its start is in place before
     * the screen opens.
     */
    private val screen by lazy { launch(AddChangeCategoryActivity::class.java, Intent().putExtra("itemName", "Party"))
        .also { it.findViewById<RecyclerView>(R.id.rv_category).itemAnimator = null } }
    private val rv get() = screen.findViewById<RecyclerView>(R.id.rv_category)
    private fun row(i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * Gives one entry per adapter item and null for rows without a bound view holder, so a
     * comparison with a full name list fails until every row is laid out.
     */
    private fun names() = (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.tv_category_name)?.text?.toString() }
    private fun dialog(tag: String) = (screen.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()
    private fun add(name: String) {
        screen.findViewById<EditText>(R.id.et_category_name).setText(name)
        screen.findViewById<View>(R.id.tv_add).performClick()
        idle()
    }

    @Test
    fun addRenameChangeIconDeleteAndPick() {
        // Two icons are stored as item data. The change-icon dialog's position 1 is b.png, which
        // the database check below expects.
        PrefManager.setItemDataPref(AllData(icons = listOf(Icon(1, "http://127.0.0.1/a.png"), Icon(2, "http://127.0.0.1/b.png"))))
        add("Snacks"); add("bakery"); add("Dairy")
        // Added as Snacks, bakery, Dairy, but shown in case-insensitive name order.
        waitUntil("categories") { names() == listOf("bakery", "Dairy", "Snacks") }
        row(0).findViewById<View>(R.id.tv_edit).performClick(); idle()
        // The icon dialog is opened from inside the edit dialog, and both are looked up by their
        // fragment tags.
        dialog("editCategoryDialog").findViewById<View>(R.id.img_category_icon).performClick(); idle()
        val icons = dialog("changeIconDialog")
        icons.findViewById<RecyclerView>(R.id.rv_icons).findViewHolderForAdapterPosition(1)!!.itemView.performClick(); idle()
        icons.findViewById<View>(R.id.tv_done).performClick(); idle()
        dialog("editCategoryDialog").findViewById<EditText>(R.id.et_category_name).setText("Bread")
        dialog("editCategoryDialog").findViewById<View>(R.id.tv_done).performClick()
        waitUntil("renamed") { names() == listOf("Bread", "Dairy", "Snacks") }
        // Reads the raw category_table row to confirm the chosen icon was saved, not only shown.
        GroceryDatabase.getDatabase(Constants.context).query("SELECT defaultIcon FROM category_table WHERE name = 'Bread'", null)
            .use { it.moveToFirst(); assertEquals("http://127.0.0.1/b.png", it.getString(0)) }
        // After the rename the order is Bread, Dairy, Snacks, so row 2 is Snacks.
        row(2).findViewById<View>(R.id.tv_delete).performClick(); idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("deleted") { names() == listOf("Bread", "Dairy") }
        // Tapping row 1 picks Dairy. Done must return it under three extras: categoryStr,
        // selectedCategory and the key in R.string.selected_category.
        row(1).performClick(); idle()
        screen.findViewById<View>(R.id.tv_done).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val result = shadowOf(screen).resultIntent
        assertEquals(listOf("Dairy", "Dairy", "Dairy"), listOf("categoryStr", "selectedCategory", screen.getString(R.string.selected_category)).map { result.getStringExtra(it) })
    }

    @Test
    fun editDialogOpenWhenTheScreenIsRebuiltClosesWithoutACrash() {
        // Built with a controller rather than launch, so the test can recreate it and tear it
        // down.
        val ctl = Robolectric.buildActivity(AddChangeCategoryActivity::class.java, Intent().putExtra("itemName", "Party")).setup()
        runBlocking { GroceryDatabase.getDatabase(Constants.context).groceryDao().addCategory(LocalCategory(name = "Snacks")) }
        val list = ctl.get().findViewById<RecyclerView>(R.id.rv_category)
        waitUntil("category") { list.adapter!!.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_edit).performClick(); idle()
        // Rebuilds the activity while editCategoryDialog is showing; the rebuilt activity must
        // hold no fragment with that tag.
        ctl.recreate(); idle()
        assertNull(ctl.get().supportFragmentManager.findFragmentByTag("editCategoryDialog"))
        ctl.pause().stop().destroy()
    }
}
