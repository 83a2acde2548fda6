/*
 * Defines the single Room database over five entity tables and hands out one shared instance
 * through getDatabase. ArrayListConverter handles column types that Room cannot store directly.
 */
package com.quatetia.grocery.room.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.quatetia.grocery.room.dao.GroceryDao
import com.quatetia.grocery.room.entity.DashboardItem
import com.quatetia.grocery.room.entity.GroceryDetail
import com.quatetia.grocery.room.entity.LocalCategory
import com.quatetia.grocery.room.entity.LocalStore
import com.quatetia.grocery.room.entity.Reminder
import com.quatetia.grocery.util.ArrayListConverter
import com.quatetia.grocery.util.Constants

@Database(entities = [DashboardItem::class,GroceryDetail::class,Reminder::class,LocalStore::class,LocalCategory::class], version = 1, exportSchema = false)
@TypeConverters(
        ArrayListConverter::class
)
abstract class GroceryDatabase : RoomDatabase() {


    abstract fun groceryDao(): GroceryDao

    companion object {

        @Volatile
        private var INSTANCE: GroceryDatabase? = null

        fun getDatabase(context: Context): GroceryDatabase {
            // This is double-checked locking. The outer check skips the lock once the database is
            // built. The inner check stops two threads that both saw null from building two
            // databases. @Volatile makes the write visible to other threads.
            if (INSTANCE == null) {
                synchronized(GroceryDatabase::class) {
                    if (INSTANCE == null) INSTANCE = buildDatabase(context)
                }
            }
            return INSTANCE!!
        }


        private fun buildDatabase(context: Context): GroceryDatabase {

            // Passing the application context avoids holding an Activity. A version change without
            // a migration drops and recreates the tables, losing their data. Queries are also
            // allowed on the main thread.
            return Room.databaseBuilder(
                    context.applicationContext, GroceryDatabase::class.java, Constants.ROOM_DB_NAME
            )
                    .fallbackToDestructiveMigration()
                    .allowMainThreadQueries()
                    .build()
        }
    }


}
