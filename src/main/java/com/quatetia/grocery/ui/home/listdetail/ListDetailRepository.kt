/*
 * Passes grocery reads and writes straight to GroceryDao with no caching or transformation.
 * Queries return the DAO's LiveData, and add, update and delete are suspend functions that must be
 * called from a coroutine.
 */
package com.quatetia.grocery.ui.home.listdetail

import androidx.lifecycle.LiveData
import com.quatetia.grocery.room.dao.GroceryDao
import com.quatetia.grocery.room.entity.GroceryDetail

class ListDetailRepository(private val groceryDao: GroceryDao) {

     /**
      * Results are limited to the dashboard item whose id is passed in.
      */
     fun groceryItemList(dashboardItemId:Int): LiveData<List<GroceryDetail>> {

        return groceryDao.getAllGroceryItem(dashboardItemId)

    }

    suspend fun deleteGroceryItem(id:Int){
        groceryDao.deleteGroceryItem(id)
    }

    suspend fun deleteAllGroceryItems(dashboardItemId:Int){
        groceryDao.deleteAllGroceryItems(dashboardItemId)
    }

    suspend fun addGroceryItem(groceryDetail: GroceryDetail){
        groceryDao.addGroceryItem(groceryDetail)
    }

    suspend fun updateGroceryItem(groceryDetail: GroceryDetail){
        groceryDao.updateGroceryItem(groceryDetail)
    }

    fun getFavouriteItem(): LiveData<List<GroceryDetail>> {

        return groceryDao.getFavouriteItem()

    }

    fun getRecentItem(): LiveData<List<GroceryDetail>> {

        return groceryDao.getRecentItem()

    }



}
