/*
 * Forwards dashboard writes to GroceryDao and exposes its LiveData of dashboard items with their
 * grocery details. The LiveData is taken once, when the repository is built. The suspend writes
 * have to be called from a coroutine.
 */
package com.quatetia.grocery.ui.home.dashboard

import androidx.lifecycle.LiveData
import com.quatetia.grocery.room.dao.GroceryDao
import com.quatetia.grocery.room.entity.DashboardAndGroceryDetail
import com.quatetia.grocery.room.entity.DashboardItem

class DashboardRepository(private val groceryDao: GroceryDao) {

    val dashboardItemList: LiveData<List<DashboardAndGroceryDetail>> = groceryDao.getAllDashboardItem()

    suspend fun addDashboardItem(dashboardItem: DashboardItem) {
        groceryDao.addDashboardItem(dashboardItem)
    }

    suspend fun deleteDashboardItem(id: Int) {
        groceryDao.deleteDashboardItem(id)
    }

    suspend fun updateDashboardItem(dashboardItem: DashboardItem) {
        groceryDao.updateDashboardItem(dashboardItem)
    }
}
