/*
 * Edits the settings of one dashboard list and returns them to the caller. The list arrives as the
 * parcelable "listItem" extra, and its fields fill the views in onCreate. From then on the views
 * hold the working state: sort dialog callbacks and results from the category and store screens
 * change only text views. Done copies the views back into dashboardItem and returns the whole item
 * with RESULT_OK, while Cancel returns RESULT_CANCELED. The favourite and recent switches differ,
 * since they also write into the list and every grocery detail as they toggle.
 */
package com.quatetia.grocery.ui.home.listsettings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.quatetia.grocery.R
import com.quatetia.grocery.base.BaseActivity
import com.quatetia.grocery.room.entity.DashboardAndGroceryDetail
import com.quatetia.grocery.ui.home.addchangecategory.AddChangeCategoryActivity
import com.quatetia.grocery.ui.home.addchangestore.AddChangeStoreActivity
import com.quatetia.grocery.ui.home.dashboard.DashboardFragment
import com.quatetia.grocery.util.Constants
import com.quatetia.grocery.util.dialog.DialogSortOrder
import kotlinx.android.synthetic.main.activity_list_settings.*

class ListSettingsActivity : BaseActivity(), View.OnClickListener, DialogSortOrder.OnSortOrderSelectListener {

    // Set in initListItemAndView, so it must run before any click or switch listener reads this
    // lateinit field.
    private lateinit var listItem: DashboardAndGroceryDetail

    override fun getLayout() = R.layout.activity_list_settings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Views are filled before listeners are attached, so setting the switches from stored
        // values does not fire the listeners that rewrite every grocery detail.
        initListItemAndView()
        setListeners()
    }

    @Suppress("DEPRECATION")
    private fun initListItemAndView() {
        // If the extra is absent, !! throws a NullPointerException here in onCreate.
        listItem = intent?.getParcelableExtra("listItem")!!
        // When dashboardItem is null, the views keep their layout defaults.
        listItem.dashboardItem?.let {
            et_list_name.setText(it.title)
            tv_default_category_info.text = it.defaultCategory
            tv_sort_order_info.text = it.categorySortOrder
            sw_is_fav.isChecked = it.isFavourite
            sw_show_recent.isChecked = it.isRecent
            tv_item_order_info.text = it.itemsSortOrder
            tv_store_info.text = it.defaultStore
            sw_show_store.isChecked = it.showStoreNameInList
        }
    }

    private fun setListeners() {
        tv_done.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)
        tv_default_category.setOnClickListener(this)
        tv_current_sort_order.setOnClickListener(this)
        tv_store.setOnClickListener(this)
        tv_item_sort_order.setOnClickListener(this)
        // Each toggle is pushed at once to the list and to every grocery detail in it, so these
        // flags change even if the user later presses Cancel.
        sw_is_fav.setOnCheckedChangeListener { _, isChecked ->
            listItem.dashboardItem?.isFavourite = isChecked
            listItem.groceryDetailList?.forEach { it.isFavourite = isChecked }
        }
        sw_show_recent.setOnCheckedChangeListener { _, isChecked ->
            listItem.dashboardItem?.isRecent = isChecked
            listItem.groceryDetailList?.forEach { it.isRecent = isChecked }
        }
    }

    override fun onClick(view: View?) {
        when (view) {
            tv_done -> {
                val listName: String = et_list_name.text.toString()
                // Only a truly empty name is rejected; a name of three spaces is not empty and
                // passes.
                if (listName.isEmpty()) {
                    showToast("List Name can't be empty!")
                    return
                }
                val resultIntent = Intent(this, DashboardFragment::class.java)
                // If dashboardItem is null, nothing is copied, but the item still goes back with
                // RESULT_OK, carrying any switch changes to its grocery details.
                listItem.dashboardItem?.apply {
                    title = listName
                    defaultCategory = tv_default_category_info.text.toString()
                    categorySortOrder = tv_sort_order_info.text.toString()
                    isFavourite = sw_is_fav.isChecked
                    isRecent = sw_show_recent.isChecked
                    itemsSortOrder = tv_item_order_info.text.toString()
                    defaultStore = tv_store_info.text.toString()
                    showStoreNameInList = sw_show_store.isChecked
                }
                // Uses the same "listItem" key as the incoming extra.
                resultIntent.putExtra("listItem", listItem)
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }
            tv_cancel -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            tv_default_category -> {
                val addChangeCategoryIntent = Intent(this, AddChangeCategoryActivity::class.java)
                addChangeCategoryIntent.putExtra(Constants.ITEM_NAME_EXTRA, listItem.dashboardItem?.title)
                addChangeCategoryIntent.putExtra("sortType", tv_sort_order_info.text)
                // RC_ADD_CATEGORY must match the branch in onActivityResult that reads
                // "categoryStr".
                startActivityForResult(addChangeCategoryIntent, Constants.RC_ADD_CATEGORY)
            }
            tv_current_sort_order -> {
                showSortSelectionDialog(SortType.CATEGORY)
            }
            tv_item_sort_order -> {
                showSortSelectionDialog(SortType.ITEMS)
            }
            tv_store -> {
                val addChangeStoreIntent = Intent(this, AddChangeStoreActivity::class.java)
                addChangeStoreIntent.putExtra(Constants.ITEM_NAME_EXTRA, listItem.dashboardItem?.title)
                // RC_ADD_STORE must match the branch in onActivityResult that reads
                // "storeStr".
                startActivityForResult(addChangeStoreIntent, Constants.RC_ADD_STORE)
            }
        }
    }

    // The dialog reports back to this activity through onAscendingClick or onDescendingClick,
    // passing on the sortType given here.
    private fun showSortSelectionDialog(sortType: SortType) {
        val sortOrderDialog = DialogSortOrder(this, sortType)
        sortOrderDialog.show(supportFragmentManager, "sortDialog")
    }

    // CATEGORY sets the category sort label and ITEMS sets the item sort label. Only the text
    // changes, and Done saves it.
    override fun onAscendingClick(sortType: SortType) {
        when (sortType) {
            SortType.CATEGORY -> {
                tv_sort_order_info.text = getString(R.string.ascending)
            }
            SortType.ITEMS -> {
                tv_item_order_info.text = getString(R.string.ascending)
            }
        }
    }

    override fun onDescendingClick(sortType: SortType) {
        when (sortType) {
            SortType.CATEGORY -> {
                tv_sort_order_info.text = getString(R.string.descending)
            }
            SortType.ITEMS -> {
                tv_item_order_info.text = getString(R.string.descending)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than OK leaves the views as they were. An OK result with a missing or
        // empty string shows a toast and keeps the previous value.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                Constants.RC_ADD_CATEGORY -> {
                    val catStr: String? = data?.getStringExtra("categoryStr")
                    if (catStr.isNullOrEmpty())
                        showToast("No category selected!")
                    else
                        tv_default_category_info.text = catStr
                }
                Constants.RC_ADD_STORE -> {
                    val storeStr: String? = data?.getStringExtra("storeStr")
                    if (storeStr.isNullOrEmpty())
                        showToast("No store selected!")
                    else
                        tv_store_info.text = storeStr
                }
            }
        }
    }

    // Tells the shared sort dialog which of the two labels its answer should update.
    enum class SortType {
        CATEGORY, ITEMS
    }
}
