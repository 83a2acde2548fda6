/*
 * Passes reminder reads and writes straight to GroceryDao. The list is the DAO's LiveData, fetched
 * once at construction, and each write is a suspend call that callers must run in a coroutine.
 */
package com.quatetia.grocery.ui.home.reminders

import androidx.lifecycle.LiveData

import com.quatetia.grocery.room.dao.GroceryDao
import com.quatetia.grocery.room.entity.Reminder

class RemindersRepository(private val groceryDao: GroceryDao) {

    val reminderList: LiveData<MutableList<Reminder>> = groceryDao.getAllReminders()

    suspend fun addReminder(reminder: Reminder) {
        groceryDao.addReminder(reminder)
    }

    suspend fun updateReminder(reminder: Reminder) {
        groceryDao.updateReminder(reminder)
    }

    suspend fun deleteReminder(reminderId: Int) {
        groceryDao.deleteReminder(reminderId)
    }
}
