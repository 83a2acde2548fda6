/*
 * Builds a DashboardRepository from the app database's DAO when it is created, and passes on the
 * repository's LiveData list for the UI to observe. Each write method launches a coroutine in
 * viewModelScope and returns its Job, so the write runs off the caller's frame and is cancelled if
 * the ViewModel is cleared first. The nested factory lets a provider build this ViewModel with the
 * Application it needs.
 */
package com.quatetia.grocery.ui.home.dashboard

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.quatetia.grocery.room.database.GroceryDatabase
import com.quatetia.grocery.room.entity.DashboardAndGroceryDetail
import com.quatetia.grocery.room.entity.DashboardItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DashboardViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: DashboardRepository
    val dashboardItemList: LiveData<List<DashboardAndGroceryDetail>>

    init {
        // The !! throws NullPointerException if getDatabase returns null.
        val dao = GroceryDatabase.getDatabase(application)!!.groceryDao()
        repository = DashboardRepository(dao)
        dashboardItemList = repository.dashboardItemList
    }

    fun addDashboardItem(dashboardItem: DashboardItem): Job = viewModelScope.launch {
        repository.addDashboardItem(dashboardItem)
    }

    fun deleteDashboardItem(id: Int): Job = viewModelScope.launch {
        repository.deleteDashboardItem(id)
    }

    fun updateDashboardItem(dashboardItem: DashboardItem): Job = viewModelScope.launch {
        repository.updateDashboardItem(dashboardItem)
    }

    class DashboardViewModelFactory(private val application: Application) :
        ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Returns a DashboardViewModel whatever class is asked for. Asking for any other class
            // fails with ClassCastException where the result is used.
            return DashboardViewModel(application) as T
        }
    }
}
