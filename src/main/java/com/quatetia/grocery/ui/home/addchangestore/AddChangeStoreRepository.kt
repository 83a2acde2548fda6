/*
 * Passes store reads and writes straight to the DAO: the store list is the DAO's own LiveData, and
 * each suspend method forwards one write unchanged.
 */
package com.quatetia.grocery.ui.home.addchangestore

import androidx.lifecycle.LiveData
import com.quatetia.grocery.room.dao.GroceryDao
import com.quatetia.grocery.room.entity.LocalStore

class AddChangeStoreRepository(private val groceryDao: GroceryDao) {
    val storeList: LiveData<List<LocalStore>> = groceryDao.getAllStore()

    suspend fun addStore(localStore: LocalStore) {
        groceryDao.addStore(localStore)
    }

    suspend fun deleteStore(id: Int) {
        groceryDao.deleteStore(id)
    }

    suspend fun updateStore(store: LocalStore) {
        groceryDao.updateStore(store)
    }
}
