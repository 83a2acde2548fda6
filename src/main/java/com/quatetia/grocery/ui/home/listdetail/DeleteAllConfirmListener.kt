/*
 * Confirming the dialog asks the view model to delete all grocery items for the fragment's
 * dashboard item id and clears the adapter's list; cancelling does nothing.
 */
package com.quatetia.grocery.ui.home.listdetail

import com.quatetia.grocery.util.DialogListener

class DeleteAllConfirmListener(private val fragment:ListDetailFragment) :DialogListener {
    override fun onOkClicked() {
        fragment.viewModel.deleteAllGroceryItems(fragment.dashboardAndGroceryDetail.dashboardItem!!.id!!)
        fragment.groceryAdapter.getGroceryList().clear()

    }

    override fun onCancelClicked() {

    }
}
