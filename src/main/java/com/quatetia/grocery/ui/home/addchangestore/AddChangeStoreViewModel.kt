/*
 * Exposes the saved stores as LiveData and runs add, delete and update writes in coroutines tied
 * to this ViewModel's lifetime. The init block builds one repository from the database's DAO; the
 * factory constructs the ViewModel with the Application.
 */
package com.quatetia.grocery.ui.home.addchangestore

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.quatetia.grocery.room.database.GroceryDatabase
import com.quatetia.grocery.room.entity.LocalStore
import kotlinx.coroutines.launch

class AddChangeStoreViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: AddChangeStoreRepository
    val storeList: LiveData<List<LocalStore>>

    init {
        // The !! throws a NullPointerException if getDatabase returns null, so the ViewModel fails
        // to construct.
        val groceryDao = GroceryDatabase.getDatabase(application)!!.groceryDao()
        repository = AddChangeStoreRepository(groceryDao)
        storeList = repository.storeList
    }

    /**
     * Each call returns the launched Job; the write is cancelled if the ViewModel is cleared
     * before it finishes.
     */
    fun addStore(localStore: LocalStore) = viewModelScope.launch {
        repository.addStore(localStore)
    }

    fun deleteStore(id: Int) = viewModelScope.launch {
        repository.deleteStore(id)
    }

    fun updateStore(store: LocalStore) = viewModelScope.launch {
        repository.updateStore(store)
    }

    class AddChangeStoreViewModelFactory(private val application: Application) :
        ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return AddChangeStoreViewModel(application) as T
        }
    }
}
