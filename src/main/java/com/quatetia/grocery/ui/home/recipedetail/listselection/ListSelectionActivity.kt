/*
 * Shows the user's lists and, when one is tapped, either returns its id to the caller or copies or
 * moves grocery items into it. The "operation" extra read in onCreate picks the path: empty
 * returns the chosen list id as a RESULT_OK result, "move" reassigns each passed item to the list,
 * and "copy" adds new items to it. The dashboard view model supplies the lists for the adapter.
 * The list-detail view model supplies the favourite count shown on the second row and performs the
 * item writes.
 */
package com.quatetia.grocery.ui.home.recipedetail.listselection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.grocery.R
import com.quatetia.grocery.base.BaseActivity
import com.quatetia.grocery.room.entity.DashboardAndGroceryDetail
import com.quatetia.grocery.room.entity.DashboardItem
import com.quatetia.grocery.room.entity.GroceryDetail
import com.quatetia.grocery.ui.home.dashboard.DashboardViewModel
import com.quatetia.grocery.ui.home.listdetail.ListDetailViewModel
import com.quatetia.grocery.ui.home.recipedetail.RecipeDetailFragment
import com.quatetia.grocery.util.Constants

class ListSelectionActivity: BaseActivity(), ListSelectionAdapter.OnListItemClickListener {
    private lateinit var adapter: ListSelectionAdapter
    private var dashboardItemList = arrayListOf<DashboardAndGroceryDetail>()
    private var currentOperation = ""

    private val listDetailViewModel: ListDetailViewModel by lazy {
        val factory = ListDetailViewModel.ListDetailViewModelFactory(application)
        ViewModelProvider(this, factory).get(ListDetailViewModel::class.java)
    }
    private val dashboardViewModel: DashboardViewModel by lazy {
        val factory = DashboardViewModel.DashboardViewModelFactory(application)
        ViewModelProvider(this, factory).get(DashboardViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra becomes the empty string, which selects the return-a-list-id path in
        // onListItemClick.
        currentOperation = intent.getStringExtra("operation") ?: ""
        adapter = ListSelectionAdapter(this@ListSelectionActivity, arrayListOf())
        findViewById<RecyclerView>(R.id.rv_list_selection).adapter = adapter
        listDetailViewModel.getFavouriteItem().observe(this@ListSelectionActivity) {
            adapter.updateFavCount(it.size)
        }

        dashboardViewModel.dashboardItemList.observe(this) {
            // The observed list itself becomes the adapter's data, so the removal below changes
            // what is shown.
            dashboardItemList = it as ArrayList<DashboardAndGroceryDetail>
            if (it.isEmpty()){
                // When no lists exist yet, a default dashboard item is built for each of indices 0
                // and 1 and added through the view model.
                for (i in 0..1) {
                    DashboardItem().addDefaultItems(i)
                        .let { dashboard ->  dashboardViewModel.addDashboardItem(dashboard) }
                }
                adapter.updateAdapter(dashboardItemList)
            } else if(it.isNotEmpty()) {
                // Remove the Recently Added list from the third position
                if (dashboardItemList.getOrNull(2)?.dashboardItem?.title == "Recently Added")
                    dashboardItemList.removeAt(2)

                adapter.updateAdapter(dashboardItemList)
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_list_selection
    }

    /**
     * Runs when a row is tapped; the branch depends on currentOperation, and any other operation
     * value does nothing.
     */
    override fun onListItemClick(item: DashboardAndGroceryDetail) {
        // from Recipe Detail
        if (currentOperation.isEmpty()) {
            val intent = Intent(this@ListSelectionActivity, RecipeDetailFragment::class.java)
            // The tapped row's dashboardItem is asserted non-null here and in the branches below,
            // and its id as well when items are moved or copied.
            intent.putExtra(Constants.LIST_ID_EXTRA, item.dashboardItem!!.id)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else if (currentOperation == "move") {
            // The items come from the "copyMoveItems" extra; if it is absent, nothing is written
            // and the activity stays open.
            val groceryList = intent.getSerializableExtra("copyMoveItems") as ArrayList<GroceryDetail>?
            if (groceryList != null) {
                groceryList.forEach {
                    // Each item keeps its own id, so it is updated with the chosen list's id and
                    // its checked and selection flags cleared.
                    listDetailViewModel.updateGroceryItem(
                        it.apply {
                            dashboardItemId = item.dashboardItem!!.id!!
                            isChecked = false
                            showSelection = false
                        }
                    )
                }
                // The message counts the items passed, e.g. three items sent to a list titled
                // Weekly give "3 moved to Weekly".
                showToast(groceryList.size.toString() + " moved to " + item.dashboardItem?.title)
                finish()
            }
        } else if (currentOperation == "copy") {
            val groceryList = (intent.getSerializableExtra("copyMoveItems") as ArrayList<GroceryDetail>?)
            if (groceryList != null) {
                groceryList.forEach {
                    listDetailViewModel.addGroceryItem(
                        it.apply {
                            dashboardItemId = item.dashboardItem!!.id!!
                            // The id is set to null before adding, so each copy is passed without
                            // the source item's id; the flags are reset as in the move case.
                            id = null
                            isChecked = false
                            showSelection = false
                        })
                }
                showToast(groceryList.size.toString() + " copied to " + item.dashboardItem?.title)
                finish()
            }
        }
    }
}
