/*
 * Checks the recipe detail screen against the recipes served by GroceryServer and the grocery
 * lists stored in Room. Each test opens a recipe from the Recipes tab and waits until its
 * ingredients and destination list are shown. Ticking ingredients or tapping the add-all button
 * writes them into a list, and the tests check that list through the DAO, formatted as name,
 * quantity and unit. Other tests pick the destination list in ListSelectionActivity, open the
 * steps and watch for the rating dialog, and run with the server stopped mid-way.
 */
package com.quatetia.grocery.ui.home.recipe

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.grocery.AppTest
import com.quatetia.grocery.R
import com.quatetia.grocery.room.database.GroceryDatabase
import com.quatetia.grocery.room.entity.GroceryDetail
import com.quatetia.grocery.server.GroceryServer
import com.quatetia.grocery.ui.home.HomeActivity
import com.quatetia.grocery.ui.home.openHomeTab
import com.quatetia.grocery.ui.home.recipedetail.RecipeDetailFragment
import com.quatetia.grocery.ui.home.recipedetail.listselection.ListSelectionActivity
import com.quatetia.grocery.ui.home.stored
import com.quatetia.grocery.util.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Recipe detail, ingredients to a list, the destination list, steps and rating prompt. */
@RunWith(RobolectricTestRunner::class)
class RecipeDetailTest : AppTest() {
    private lateinit var home: HomeActivity
    private fun view(id: Int) = home.findViewById<View>(id)
    private val dao = GroceryDatabase.getDatabase(Constants.context).groceryDao()
    /**
     * Finds the stored dashboard list with this title, then returns the grocery items stored under
     * its id. first() throws if no list has the title.
     */
    private fun inList(title: String) = stored(dao.getAllGroceryItem(
        stored(dao.getAllDashboardItem()).first { it.dashboardItem!!.title == title }.dashboardItem!!.id!!))

    /**
     * Formats each item as "name quantity unit" and sorts, so the checks do not depend on storage
     * order. Bananas with quantity 2 and unit pcs gives "Bananas 2 pcs".
     */
    private fun names(list: String = "My Grocery List") = inList(list).map { "${it.itemName} ${it.itemQuantity} ${it.itemUnit}" }.sorted()
    private fun tick(row: Int) {
        // Row indexes count the ingredient rows currently attached as children. With 4
        // ingredients, row 0 is Bananas and row 1 is Eggs.
        home.findViewById<RecyclerView>(R.id.rv_list_ingreadients).getChildAt(row)
            .findViewById<CheckBox>(R.id.cb_is_item_selected).performClick()
        idle()
    }

    /** Opens the recipe at [row] of the Recipes tab (row 1: Banana Pancakes, 4 ingredients). */
    private fun openRecipe(row: Int = 1) {
        home = openHomeTab(R.id.action_recipe)
        val list = home.findViewById<RecyclerView>(R.id.rv_recipe_list)
        // childCount > row makes sure the wanted row is attached before it is clicked.
        waitUntil("the recipes") { list.childCount > row }
        list.getChildAt(row).performClick(); idle()
        // The view is absent until the detail shows; the elvis turns that null into 0, so the wait
        // keeps going instead of failing.
        waitUntil("the detail") { home.findViewById<RecyclerView>(R.id.rv_list_ingreadients)?.childCount ?: 0 > 0 }
        waitUntil("the destination list") { (view(R.id.tv_destList_name) as TextView).text == "My Grocery List" }
    }

    @Test
    fun detailAndIngredientsToTheList() {
        openRecipe()
        // The first eight texts cover the header, the title and the prep, cook and serves labels
        // with their values.
        assertEquals(listOf("Recipe", "Banana Pancakes", "Prep: ", "10 min", "Cook: ", "20 min", "Serves: ", "4"),
            visibleTexts(view(R.id.cl_layout)).take(8))
        tick(0)
        waitUntil("the ticked item") { names() == listOf("Bananas 2 pcs") }
        // Bananas is already in the list from the tick. After add-all, all four ingredients are in
        // it, each stored once.
        view(R.id.tv_add_all_to_list).performClick(); idle()
        waitUntil("all items") { names().size == 4 }
        assertEquals(listOf("Bananas 2 pcs", "Eggs 2 pcs", "Flour 1 kg", "Milk 300 ml"), names())
        assertEquals("Remove all from list", (view(R.id.tv_add_all_to_list) as TextView).text)
        // Unticking row 1 (Eggs) removes just that item, leaving three.
        tick(1)
        waitUntil("the unticked item") { names().size == 3 && "Eggs 2 pcs" !in names() }
        view(R.id.tv_add_all_to_list).performClick(); idle() // "Remove all from list"
        waitUntil("removed all") { names().isEmpty() }
    }

    @Test
    fun chosenListReceivesTheIngredients() {
        openRecipe()
        view(R.id.tv_destList_name).performClick(); idle()
        // Tapping the list name must start a screen for result; the test checks that the screen is
        // ListSelectionActivity and launches it with the same intent.
        val request = shadowOf(home).nextStartedActivityForResult
        assertEquals(ListSelectionActivity::class.java.name, request.intent.component!!.className)
        val pick = launch(ListSelectionActivity::class.java, request.intent)
        val lists = pick.findViewById<RecyclerView>(R.id.rv_list_selection)
        waitUntil("the lists") { lists.childCount == 2 }
        assertEquals(listOf("My Grocery List", "0 items", "Favorites", "0 items"), visibleTexts(lists))
        // Row 1 is Favorites. Tapping it finishes the picker, and its result is passed back to
        // home by hand.
        lists.getChildAt(1).performClick(); idle()
        assertTrue(pick.isFinishing)
        shadowOf(home).receiveResult(request.intent, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        idle()
        assertEquals("Favorites", (view(R.id.tv_destList_name) as TextView).text)
        tick(0)
        waitUntil("the item in Favorites") { inList("Favorites").size == 1 }
        // An item added to Favorites is stored with isFavourite set, and the default list stays
        // empty.
        assertTrue(inList("Favorites").single().isFavourite)
        assertTrue(inList("My Grocery List").isEmpty())
    }

    @Test
    fun stepsAndEveryThirdViewAsksForRating() {
        openRecipe()
        // On each of three visits the steps and ingredients must show. The "dialog_review" prompt
        // is absent on visits 1 and 2 and present on visit 3.
        for (visit in 1..3) {
            view(R.id.tv_view_recipe).performClick(); idle()
            assertEquals(listOf("Step 1", "Mash the bananas and whisk in the eggs and milk.", "Step 2"),
                visibleTexts(view(R.id.rv_prep_steps)).take(3))
            assertEquals(listOf("2 pcs", "Bananas"), visibleTexts(view(R.id.rv_ingredients)).take(2))
            val prompt = home.supportFragmentManager.findFragmentByTag("dialog_review")
            if (visit < 3) assertNull(prompt) else assertNotNull(prompt)
            // Going back only before the third visit leaves the prompt open for the last check.
            if (visit < 3) home.onBackPressed()
            idle()
        }
    }

    @Test
    fun untickKeepsAnItemTheListHadBefore() {
        openRecipe()
        // Bananas is stored in the list before any tick, so the later tick and untick act on an
        // item the list already had.
        val first = stored(dao.getAllDashboardItem()).first { it.dashboardItem!!.title == "My Grocery List" }.dashboardItem!!.id
        runBlocking { dao.addGroceryItem(GroceryDetail(itemName = "Bananas", dashboardItemId = first)) }
        waitUntil("Bananas stored") { names() == listOf("Bananas 0 ") }
        // The screen learns of the stored item from Room's LiveData, which can come after the row.
        val screen = home.supportFragmentManager.fragments.filterIsInstance<RecipeDetailFragment>().single()
        // Reads the fragment's private groceryDetailDbList by reflection. Ticking before that list
        // is filled would not see the existing Bananas.
        val seen = RecipeDetailFragment::class.java.getDeclaredField("groceryDetailDbList").apply { isAccessible = true }
        waitUntil("the screen sees Bananas") { (seen.get(screen) as List<*>).isNotEmpty() }
        // Ticks and then unticks Bananas.
        tick(0); tick(0)
        // Idles the main looper for 500 ms, sleeps 300 ms of real time and idles again, so any
        // write set off by the tick and untick has time to reach the database before the check.
        idleFor(500); Thread.sleep(300); idle()
        // The stored Bananas has quantity 0 and no unit, hence "Bananas 0 ". It must still be the
        // only item.
        assertEquals(listOf("Bananas 0 "), names())
    }

    @Test
    fun listNameTappedBeforeTheRecipeLoadsOpensTheListChoice() {
        home = openHomeTab(R.id.action_recipe)
        val list = home.findViewById<RecyclerView>(R.id.rv_recipe_list)
        waitUntil("the recipes") { list.childCount > 1 }
        // The server stops after the recipe list has loaded, so the detail tapped next cannot
        // finish loading.
        GroceryServer.stop()
        list.getChildAt(1).performClick(); idle()
        view(R.id.tv_destList_name).performClick(); idle()
        assertEquals(ListSelectionActivity::class.java.name, shadowOf(home).nextStartedActivityForResult.intent.component!!.className)
    }
}
