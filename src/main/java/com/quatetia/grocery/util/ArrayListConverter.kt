/*
 * Room calls these methods in pairs to store Int lists as text through Gson and dates as Long
 * values, and to read them back; a null value passes through as null in each direction.
 */
package com.quatetia.grocery.util

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.ArrayList
import java.util.Date

/**
 * The Room type converters of GroceryDatabase: Int lists as JSON text, dates as epoch milliseconds.
 */
class ArrayListConverter {

    @TypeConverter
    fun fromList(list: ArrayList<Int>?): String? {
        return if (list == null) null else {
            // The anonymous TypeToken subclass keeps the ArrayList<Int> type that erasure would
            // otherwise hide from Gson.
            val type = object : TypeToken<ArrayList<Int>?>() {}.type
            Gson().toJson(list, type)
        }
    }

    @TypeConverter
    fun toList(jsonStr: String?): ArrayList<Int>? {
        return if (jsonStr == null) null else {
            val type = object : TypeToken<ArrayList<Int>?>() {}.type
            Gson().fromJson(jsonStr, type)
        }
    }

    @TypeConverter
    fun fromTimestamp(value: Long?): Date? = value?.let { Date(it) }

    @TypeConverter
    fun toTimestamp(date: Date?): Long? = date?.time

}
