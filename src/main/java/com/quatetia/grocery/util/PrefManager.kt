/*
 * Keeps login, user, item data, subscription, counter and notification settings in one private
 * SharedPreferences file, opened once from Constants.context. Objects are saved as Gson JSON
 * strings and parsed back into their types, while numbers and flags are stored directly. Each
 * getter falls back to a default when its key is absent. Writes made with apply update memory at
 * once and reach disk in the background.
 */
package com.quatetia.grocery.util

import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatActivity
import com.quatetia.grocery.data.AllData
import com.quatetia.grocery.data.User
import com.google.gson.Gson

object PrefManager {

    private val sharedPreference: SharedPreferences =
        Constants.context.getSharedPreferences(Constants.SHARED_PREF_NAME, AppCompatActivity.MODE_PRIVATE)

    private var gson = Gson()

    fun putLoginType(type: Int) {
        sharedPreference.edit().putInt(Constants.LOGIN_TYPE, type).apply()
    }

    fun getLoginType(): Int {
        // Returns 0 when no login type has been stored.
        return sharedPreference.getInt(Constants.LOGIN_TYPE, 0)
    }


    fun isUserAvailable(): Boolean {
        // Checks only that the key exists, not that its JSON parses.
        return sharedPreference.contains(Constants.PREFS_USER)
    }

    fun setUserPref(user: User) {
        val editor = sharedPreference.edit()
        editor.putString(Constants.PREFS_USER, gson.toJson(user))
        editor.apply()
        editor.commit()
    }

    fun getUserPref(): User {
        val json = sharedPreference.getString(Constants.PREFS_USER, "")
        // With no stored user the default is an empty string, which Gson reads as null, so a new
        // User() is returned.
        return gson.fromJson(json, User::class.java) ?: User()
    }


    fun isItemDataAvailable(): Boolean {
        return sharedPreference.contains(Constants.PREFS_ITEM_DATA)
    }

    fun setItemDataPref(allData: AllData) {
        val editor = sharedPreference.edit()
        editor.putString(Constants.PREFS_ITEM_DATA, gson.toJson(allData))
        editor.apply()
        editor.commit()
    }

    fun getItemDataPref(): AllData {
        val json = sharedPreference.getString(Constants.PREFS_ITEM_DATA, "")
        // Uses the same fallback as getUserPref, so missing data yields a new AllData().
        return gson.fromJson(json, AllData::class.java) ?: AllData()
    }

    fun clearAllPref() {
        // Removes every key in this file, so the login type, user, item data, counters and alarm
        // id all return to their defaults.
        sharedPreference.edit().clear().apply()
    }

    fun putCrossOffItemsType(type: Int) {
        sharedPreference.edit().putInt(Constants.CROSS_OFF_ITEMS_TYPE, type).apply()
    }


    fun getCrossOffItemsType(): Int {
        return sharedPreference.getInt(Constants.CROSS_OFF_ITEMS_TYPE, 0)
    }

    fun putPreviousUserEmail(email: String) {
        sharedPreference.edit().putString("prevUserEmail", email).apply()
    }

    fun getPreviousUserEmail(): String {
        return sharedPreference.getString("prevUserEmail", "")!!
    }


    /*recipe detail view*/

    fun putRecipeDetailCount() {
        // Reads the count and writes it back one higher. A stored 3 becomes 4, and with nothing
        // stored it starts from 0 and writes 1.
        sharedPreference.edit().putInt(Constants.RECIPE_DETAIL_VIEW_COUNT,
            getRecipeDetailViewCount()+1).apply()
    }
    fun getRecipeDetailViewCount() = sharedPreference.getInt(Constants.RECIPE_DETAIL_VIEW_COUNT, 0)


    //subscription
    fun getSubPurchaseTime(): String? {
        return sharedPreference.getString("sub_purchase_time", "")
    }

    fun getSubOrderId(): String? {
        return sharedPreference.getString("sub_order_id", "")
    }
    fun getSubProductPrice(): Int? {
        // Returns 0 when no subscription has been saved.
        return sharedPreference.getInt("sub_product_price", 0)
    }



    fun setSubscribeDetail(purchaseTime: String, orderId: String,productPrice:Int) {
        // All three subscription values go through one editor, so they are written together.
        sharedPreference.edit().apply {
            putString("sub_purchase_time", purchaseTime)
            putString("sub_order_id", orderId)
            putInt("sub_product_price", productPrice)

            apply()
            commit()
        }
    }
    fun putShowNotificationCount(showNotification: Boolean) {
        sharedPreference.edit().putBoolean(Constants.SHOW_NOTIFICATION, showNotification).apply()
    }
    fun getShowNotification(): Boolean {
        return sharedPreference.getBoolean(Constants.SHOW_NOTIFICATION,false)
    }
    fun putLatestAlarmId(id: Int) {
        sharedPreference.edit().putInt(Constants.ALARM_ID, id).apply()
    }
    fun getLatestAlarmId(): Int {
        // Returns 0 when no alarm id has been stored.
        return sharedPreference.getInt(Constants.ALARM_ID,0)
    }
}
