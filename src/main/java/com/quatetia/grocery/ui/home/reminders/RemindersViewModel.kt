/*
 * Builds the reminders repository from the app's GroceryDatabase and exposes the repository's list
 * along with add, update and delete calls. Each write is launched in viewModelScope and its Job is
 * returned, so callers do not wait for it.
 */
package com.quatetia.grocery.ui.home.reminders

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.quatetia.grocery.room.database.GroceryDatabase
import com.quatetia.grocery.room.entity.Reminder

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RemindersViewModel(application: Application) : AndroidViewModel(application) {

    private val repo : RemindersRepository
    val reminderList: LiveData<MutableList<Reminder>>

    init{
        // A null database fails the non-null assertion and makes construction throw.
        val groceryDatabase = GroceryDatabase.getDatabase(application)!!
        val groceryDao = groceryDatabase.groceryDao()
        repo = RemindersRepository(groceryDao)
        // The same LiveData object as the repository's, so observers see the DAO's updates.
        reminderList = repo.reminderList
    }

    fun addReminder(reminder: Reminder): Job {
        return viewModelScope.launch {
            repo.addReminder(reminder)
        }
    }

    fun updateReminder(reminder: Reminder): Job {
        return viewModelScope.launch {
            repo.updateReminder(reminder)
        }
    }

    fun deleteReminder(reminderId: Int): Job {
        return viewModelScope.launch {
            repo.deleteReminder(reminderId)
        }
    }
}
