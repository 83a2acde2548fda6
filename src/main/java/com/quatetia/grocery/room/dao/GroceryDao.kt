/*
 * Declares the Room queries for dashboard items with their grocery rows, favourite and recent
 * grocery rows, reminders, stores and categories. Writes are suspend functions that must run from
 * a coroutine. Reads return LiveData, which Room re-queries and emits again whenever a table it
 * reads changes.
 */
package com.quatetia.grocery.room.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.quatetia.grocery.room.entity.DashboardAndGroceryDetail
import com.quatetia.grocery.room.entity.DashboardItem
import com.quatetia.grocery.room.entity.GroceryDetail
import com.quatetia.grocery.room.entity.LocalCategory
import com.quatetia.grocery.room.entity.LocalStore
import com.quatetia.grocery.room.entity.Reminder

@Dao
interface GroceryDao {

    /**
     * With IGNORE, an insert whose primary key already exists is silently skipped rather than
     * replacing the row or throwing.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun addDashboardItem(dashboardItem: DashboardItem)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun addGroceryItem(groceryDetail: GroceryDetail)

    @Transaction
    @Query("SELECT * from dashboard_table")
    fun getAllDashboardItem(): LiveData<List<DashboardAndGroceryDetail>>

    @Query("SELECT * from grocery_detail_table where dashboard_item_id = :dashboardItemId ORDER BY id ASC")
    fun getAllGroceryItem(dashboardItemId: Int): LiveData<List<GroceryDetail>>

    @Query("DELETE from dashboard_table where id = :id")
    suspend fun deleteDashboardItem(id: Int)

    /**
     * Removes only the child rows; the dashboard row itself still needs deleteDashboardItem.
     */
    @Query("DELETE from grocery_detail_table where dashboard_item_id = :dashboardItemId")
    suspend fun deleteAllGroceryItems(dashboardItemId: Int)

    @Query("DELETE from grocery_detail_table where id = :id")
    suspend fun deleteGroceryItem(id: Int)

    @Query("SELECT * from grocery_detail_table WHERE is_fav = 1 ORDER BY id DESC")
    fun getFavouriteItem(): LiveData<List<GroceryDetail>>

    /**
     * Sorts by descending id and caps the result at three, so only the three flagged rows with the
     * largest ids come back.
     */
    @Query("SELECT * from grocery_detail_table WHERE is_recent = 1 ORDER BY id DESC LIMIT 3")
    fun getRecentItem(): LiveData<List<GroceryDetail>>

    @Update
    suspend fun updateDashboardItem(dashboardItem: DashboardItem)

    @Update
    suspend fun updateGroceryItem(groceryDetail: GroceryDetail)

    /**
     * No conflict strategy is given, so Room's default abort applies and a duplicate key makes the
     * insert throw.
     */
    @Insert
    suspend fun addReminder(reminder: Reminder)

    @Update
    suspend fun updateReminder(reminder: Reminder)

    @Query("DELETE FROM reminder_table where id = :reminderId")
    suspend fun deleteReminder(reminderId: Int)

    @Query("SELECT * from reminder_table ORDER BY time ASC")
    fun getAllReminders(): LiveData<MutableList<Reminder>>

    @Insert
    suspend fun addStore(localStore: LocalStore)

    @Update
    suspend fun updateStore(store: LocalStore)

    @Query("DELETE FROM stores_table where id = :id")
    suspend fun deleteStore(id: Int)

    @Query("SELECT * from stores_table ORDER BY lowerCase ASC")
    fun getAllStore(): LiveData<List<LocalStore>>

    @Insert
    suspend fun addCategory(localCategory: LocalCategory)

    @Update
    suspend fun updateCategory(category: LocalCategory)

    @Query("DELETE FROM category_table where id = :id")
    suspend fun deleteCategory(id: Int)

    @Query("SELECT * from category_table ORDER BY lowerCase ASC")
    fun getAllCategory(): LiveData<List<LocalCategory>>



}
