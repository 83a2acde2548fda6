/*
 * Checks the paged recipe list on the Recipes tab against the recipes served by GroceryServer. The
 * list, adapter and names getters look everything up again from home on each read. One test
 * scrolls to the end and waits for paging to report its last page. Others search, reorder and stop
 * the server to get an error.
 */
package com.quatetia.grocery.ui.home.recipe

import android.widget.EditText
import androidx.paging.CombinedLoadStates
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.grocery.AppTest
import com.quatetia.grocery.R
import com.quatetia.grocery.server.GroceryServer
import com.quatetia.grocery.ui.home.HomeActivity
import com.quatetia.grocery.ui.home.openHomeTab
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The paged recipe list, search and order. */
@RunWith(RobolectricTestRunner::class)
class RecipesTest : AppTest() {
    private lateinit var home: HomeActivity
    private val list get() = home.findViewById<RecyclerView>(R.id.rv_recipe_list)
    private val adapter get() = list.adapter as RecipePagingAdapter
    /**
     * Only the items loaded so far are in the adapter's snapshot, so this list grows as pages
     * load.
     */
    private val names get() = adapter.snapshot().items.map { it.name }

    @Test
    fun listPagesUpToTheLastPage() {
        home = openHomeTab(R.id.action_recipe)
        waitUntil("page 1") { list.childCount > 0 }
        assertEquals("Tomato Pasta", visibleTexts(list).first())
        list.scrollToPosition(adapter.itemCount - 1)
        var states: CombinedLoadStates? = null
        // Collects the adapter's load states on the main scope. The wait polls the latest value,
        // and cancel() stops the collector afterwards.
        val watch = MainScope().launch { adapter.loadStateFlow.collect { states = it } }
        waitUntil("the end of the pages") { states?.append?.endOfPaginationReached == true }
        watch.cancel()
        // Once the last page is in, all 6 recipes are loaded, ending with "Apple Crumble".
        assertEquals(6, names.size)
        assertEquals("Apple Crumble", names.last())
    }

    @Test
    fun searchAndOrder() {
        home = openHomeTab(R.id.action_recipe)
        waitUntil("the list") { list.childCount > 0 }
        home.findViewById<EditText>(R.id.et_search_recipe).setText("e")
        // Lets 800 ms of main-looper time pass after typing, so work the search posts with a delay
        // can run before the wait.
        idleFor(800)
        waitUntil("the search") { names == listOf("Banana Pancakes", "Cheese Omelette", "Baked Salmon with Rice", "Chicken Rice Bowl", "Apple Crumble") }
        // Sorting by cook time swaps the first two results; the other three keep their places.
        shadowOf(home).clickMenuItem(R.id.by_cook_time)
        // the order applies to the search still in the box
        waitUntil("the order") { names == listOf("Cheese Omelette", "Banana Pancakes", "Baked Salmon with Rice", "Chicken Rice Bowl", "Apple Crumble") }
    }

    @Test
    fun serverErrorShowsToastAndEmptyState() {
        // With the server down before the tab opens, the first load fails. That gives the error
        // toast and the shown tv_no_items view.
        GroceryServer.stop()
        home = openHomeTab(R.id.action_recipe)
        waitUntil("the error") { ShadowToast.getTextOfLatestToast() == "Error occured !" }
        assertTrue(home.findViewById<android.view.View>(R.id.tv_no_items).isShown)
    }
}
