package com.quatetia.grocery.ui.home.addchangecategory

import androidx.lifecycle.LiveData
import com.quatetia.grocery.room.dao.GroceryDao
import com.quatetia.grocery.room.entity.LocalCategory

/**
 * Thin layer over GroceryDao for the category screen. It adds no checks, so duplicate names are
 * caught only by the activity.
 */
class AddChangeCategoryRepository(private val groceryDao: GroceryDao) {

    /**
     * The DAO's LiveData, ordered by lowerCase; it emits again after every add, update or delete.
     */
    fun getCategoryList(): LiveData<List<LocalCategory>> = groceryDao.getAllCategory()

    suspend fun addCategory(localCategory: LocalCategory) {
        groceryDao.addCategory(localCategory)
    }

    suspend fun updateCategory(category: LocalCategory) {
        groceryDao.updateCategory(category)
    }

    suspend fun deleteCategory(id: Int) {
        groceryDao.deleteCategory(id)
    }
}
