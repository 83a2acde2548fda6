/*
 * Holds the category list and the writes for the add/change category screen. The constructor gets
 * the DAO from the Room database, wraps it in a repository and keeps the repository's category
 * LiveData for the UI to observe. Add, update and delete each run in viewModelScope and return the
 * launched Job, so they are cancelled when the ViewModel is cleared. The nested factory builds
 * this ViewModel from the Application.
 */
package com.quatetia.grocery.ui.home.addchangecategory

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.quatetia.grocery.room.database.GroceryDatabase
import com.quatetia.grocery.room.entity.LocalCategory
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AddChangeCategoryViewModel(application: Application) : AndroidViewModel(application) {
    private val repository: AddChangeCategoryRepository
    val categoryList: LiveData<List<LocalCategory>>

    init {
        // The !! throws a NullPointerException here if getDatabase returns null.
        val groceryDao = GroceryDatabase.getDatabase(application)!!.groceryDao()
        repository = AddChangeCategoryRepository(groceryDao)

        categoryList = repository.getCategoryList()
    }

    fun addCategory(localCategory: LocalCategory): Job = viewModelScope.launch {
        repository.addCategory(localCategory)
    }

    fun updateCategory(category: LocalCategory): Job = viewModelScope.launch {
        repository.updateCategory(category)
    }

    fun deleteCategory(id: Int): Job = viewModelScope.launch {
        repository.deleteCategory(id)
    }

    class AddChangeCategoryViewModelFactory(private val application: Application) :
        ViewModelProvider.NewInstanceFactory() {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is never checked, so this always builds an AddChangeCategoryViewModel;
            // that is why the unchecked cast is suppressed.
            return AddChangeCategoryViewModel(application) as T
        }
    }


}
