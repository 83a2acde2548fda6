/*
 * Exposes the grocery items of one dashboard list, plus the favourite and recent items, to the UI,
 * and forwards add, update and delete requests to a repository. The repository is built once in
 * init around the database's DAO. Writes run as coroutines in viewModelScope, so they are
 * cancelled when the ViewModel is cleared. Reads hand back the repository's result directly.
 */
package com.quatetia.grocery.ui.home.listdetail

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.quatetia.grocery.room.database.GroceryDatabase
import com.quatetia.grocery.room.entity.GroceryDetail
import kotlinx.coroutines.launch

class ListDetailViewModel(application: Application) : AndroidViewModel(application) {
    private val repository: ListDetailRepository

    init {
        val groceryDao = GroceryDatabase.getDatabase(application)!!.groceryDao()
        repository = ListDetailRepository(groceryDao)
    }

    fun groceryItemList(dashboardItemId: Int) = repository.groceryItemList(dashboardItemId)

    /**
     * Each write returns the launched Job, so a caller can wait on it or cancel it.
     */
    fun addGroceryItem(groceryDetail: GroceryDetail) = viewModelScope.launch { repository.addGroceryItem(groceryDetail) }

    fun updateGroceryItem(groceryDetail: GroceryDetail) = viewModelScope.launch { repository.updateGroceryItem(groceryDetail) }

    fun getFavouriteItem() = repository.getFavouriteItem()

    fun getRecentItem() = repository.getRecentItem()

    fun deleteGroceryItem(id: Int) = viewModelScope.launch { repository.deleteGroceryItem(id) }

    fun deleteAllGroceryItems(dashboardItemId: Int) = viewModelScope.launch { repository.deleteAllGroceryItems(dashboardItemId) }

    class ListDetailViewModelFactory(private val application: Application)
        : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Always builds a ListDetailViewModel whatever modelClass asks for, so the cast holds
            // only when the requested class is ListDetailViewModel.
            return ListDetailViewModel(application) as T
        }
    }
}
