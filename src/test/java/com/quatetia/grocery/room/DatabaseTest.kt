/*
 * Round-trips each Room entity through the app's DAO and reads it back through the DAO's LiveData
 * queries. A dashboard list is stored first, so that its generated id can link two grocery items.
 * A reminder, two stores and two categories follow. Each query is then checked, including the
 * favourite and recent filters and the name ordering.
 */
package com.quatetia.grocery.room

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.quatetia.grocery.AppTest
import com.quatetia.grocery.room.database.GroceryDatabase
import com.quatetia.grocery.room.entity.DashboardItem
import com.quatetia.grocery.room.entity.GroceryDetail
import com.quatetia.grocery.room.entity.LocalCategory
import com.quatetia.grocery.room.entity.LocalStore
import com.quatetia.grocery.room.entity.Reminder
import com.quatetia.grocery.util.Constants
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DatabaseTest : AppTest() {

    /**
     * Observes [data] until it emits a non-null value, then removes the observer. A query that
     * only ever emits null would leave waitUntil to give up.
     */
    private fun <T> read(data: LiveData<T>): T {
        var value: T? = null
        val observer = Observer<T> { value = it }
        data.observeForever(observer)
        waitUntil("query") { value != null }
        data.removeObserver(observer)
        return value!!
    }

    @Test
    fun storesAndReadsEveryEntity() = runBlocking {
        val dao = GroceryDatabase.getDatabase(Constants.context).groceryDao()
        dao.addDashboardItem(DashboardItem(title = "Party", userBudget = 20.0, isFavourite = true))
        // The list's id is generated by the database, so it is read back before the items that
        // point to it are added.
        val id = read(dao.getAllDashboardItem()).single().dashboardItem!!.id!!
        dao.addGroceryItem(GroceryDetail(itemName = "Milk", itemPrice = 1.5, isFavourite = true, addedAt = Date(1000), dashboardItemId = id))
        dao.addGroceryItem(GroceryDetail(itemName = "Eggs", isRecent = true, dashboardItemId = id))
        dao.addReminder(Reminder(title = "Shop", desc = "", iconUrl = "", repeatDays = arrayListOf(1, 3), date = "2026-01-01",
            time = "10:00", repeatType = 1, targetTime = 5L, reminderMonthlyRepeatDate = 0))
        dao.addStore(LocalStore(name = "Lidl")); dao.addStore(LocalStore(name = "aldi"))
        dao.addCategory(LocalCategory(name = "Dairy")); dao.addCategory(LocalCategory(name = "bakery"))

        val list = read(dao.getAllDashboardItem()).single()
        assertEquals(listOf("Party", 20.0, true), list.dashboardItem!!.run { listOf(title, userBudget, isFavourite) })
        assertEquals(listOf("Milk", "Eggs"), list.groceryDetailList!!.map { it.itemName })
        val items = read(dao.getAllGroceryItem(id))
        assertEquals(listOf("Milk", 1.5, Date(1000)), items[0].run { listOf(itemName, itemPrice, addedAt) })
        assertEquals(listOf("Milk"), read(dao.getFavouriteItem()).map { it.itemName })
        // Milk is only a favourite and Eggs only recent, so each filter returns exactly one item.
        assertEquals(listOf("Eggs"), read(dao.getRecentItem()).map { it.itemName })
        assertEquals(arrayListOf(1, 3), read(dao.getAllReminders()).single().repeatDays)
        // Lidl was added before aldi but comes after it, so the order ignores case; bakery before
        // Dairy shows the same.
        assertEquals(listOf("aldi", "Lidl"), read(dao.getAllStore()).map { it.name })
        assertEquals(listOf("bakery", "Dairy"), read(dao.getAllCategory()).map { it.name })
    }
}
