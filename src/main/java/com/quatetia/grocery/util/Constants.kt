/*
 * Holds app-wide constants for request codes, login types, preference keys, intent extras and
 * subscription names, plus helpers for email checks, date strings, network state, keyboard hiding
 * and category icon URLs. The date helpers all use the pattern yyyy-MM-dd HH:mm:ss in the device's
 * default zone. compareAndCalculateDate drives compareDate and getCalculatedDate in a loop, and
 * the getImageUrl overloads chain from category name to icon id to URL using item data from
 * PrefManager.
 */
package com.quatetia.grocery.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.quatetia.grocery.R
import com.quatetia.grocery.base.BaseApp
import timber.log.Timber
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern

object Constants {

    /**
     * Read once, when the object is first used, so every helper here shares that same context.
     */
    val context = BaseApp.context

    // Request Codes
    const val RC_GOOGLE_SIGN_IN = 123
    const val RC_ADD_ITEMS = 124
    const val RC_ADD_CATEGORY = 125
    const val RC_ADD_STORE = 127
    const val RC_LIST_SETTINGS = 126
    const val BARCODE_REQUEST_CODE = 10101

    const val RC_SELECT_LIST = 128

    // Login Types
    const val LOGIN_TYPE_EMAIL = 1
    const val LOGIN_TYPE_GMAIL = 2
    const val LOGIN_TYPE_FACEBOOK = 3
    const val LOGIN_TYPE_GUEST = 4

    /**
     * A getter, so the URL is rebuilt from the server_url resource on every read; both getImageUrl
     * overloads fall back to it.
     */
    val DEFAULT_CATEGORY_ICON_URL: String get() = context.getString(R.string.server_url) + "uploads/default_icon/icon/8/thumb_thumb_default_category.png"

    // API Response Success
    const val SUCCESS = 200

    const val BAD_REQUEST = 400

    //Preferences
    const val PREFS_USER = "PREFS_USER"
    const val PREFS_ITEM_DATA = "PREFS_ITEM_DATA"

    //Intent Extras
    const val EXTRA_EMAIL = "userEmail"
    const val EXTRA_PREVIOUS_EMAIL = "prevUserEmail"
    const val LIST_ID_EXTRA = "listId"
    const val ITEM_NAME_EXTRA = "itemName"
    const val LOGIN_TYPE = "LOGIN_TYPE"

    // Bar Code Tag
    const val BARCODE_TAG = "barcode"

    const val LIST_NAME_EXTRA = "listName"
    const val SCANNER_REQUEST_CODE = 101

    const val TYPE = "type"
    const val REMINDER_EXTRA = "reminderExtra"

    const val KEY_ITEM_NAME = "itemName"
    const val KEY_STORE = "store"
    const val KEY_CATEGORY = "category"
    const val KEY_SORT_CRITERIA = "sortCriteria"
    const val KEY_MIN_PRICE = "minPrice"
    const val KEY_MAX_PRICE = "maxPrice"
    const val RECIPE_DETAIL_VIEW_COUNT = "recipeDetailView"

    const val TYPE_TERMS_OF_USE = 2
    const val TYPE_PRIVACY_POLICY = 1
    const val TYPE_CONTACT_US = 0

    const val DASHBOARD_SCREEN = 1

    const val FAVOURITE_ITEMS = 1
    const val RECENT_ITEMS = 2
    const val NORMAL_ITEMS = 3

    //Shared Preferences
    const val SHARED_PREF_NAME = "myPref"
    const val ALARM_ID = "aId"
    const val SHOW_NOTIFICATION = "showNoti"

    const val TYPE_MULTIPLE = 1
    const val TYPE_SINGLE = 0

    const val TYPE_MONTHS_SELECTION = 1
    const val TYPE_DAY_SELECTION = 0

    //Room Databse Constants
    const val ROOM_DB_NAME = "grocery_database"

    const val NOV = " November"
    const val DEC = " December"
    const val JAN = " January"
    const val FEB = " February"
    const val MAR = " March"
    const val APR = " April"
    const val MAY = " May"
    const val JUN = " June"
    const val JUL = " July"
    const val AUG = " August"
    const val SEP = " September"
    const val OCT = " October"

    const val SUN = " Sunday"
    const val MON = " Monday"
    const val TUE = " Tuesday"
    const val WED = " Wednesday"
    const val THU = " Thursday"
    const val FRI = " Friday"
    const val SAT = " Saturday"

    //Notification
    const val CHANNEL_ID = "channelId"
    const val NOTIFICATION_CHANNEL_NAME = "myNotificationChannel"
    const val NOTIFICATION_CHANNEL_DESC = "Description"

    const val CROSS_OFF_ITEMS_TYPE = "crossOffType"

    const val MONTHLY_SUB = 0
    const val WEEKLY_SUB = 1
    const val YEARLY_SUB = 2

    // Playstore Price Tags
    const val MONTHLY_SUB_NAME = "sub_monthly"
    const val WEEKLY_SUB_NAME = "sub_weekly"
    const val YEARLY_SUB_NAME = "sub_yearly"

    const val SUB_ORDER_ID = "sub_order_id"
    const val SUB_PURCHASE_TIME = "sub_purchase_time"
    const val SUB_PRODUCT_PRICE = "sub_product_price"

    /**
     * Allows letters, digits, underscore, hyphen and plus in the first local segment, further dot
     * segments without plus, dot-separated host labels and a final label of two or more letters,
     * so a host with no dot fails.
     */
    private const val EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"

    /**
     * Null or empty gives false before any matching; the pattern is compiled again on every call.
     */
    fun String?.isValidEmail(): Boolean = !this.isNullOrEmpty() && Pattern.compile(EMAIL_PATTERN).matcher(this).matches()

    fun getCurrentDateTime(): Date = Calendar.getInstance().time

    private var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    /**
     * The argument is seconds, so it is scaled by 1000 to the milliseconds Date expects; 86400
     * gives one day after the epoch, shown in the device's time zone.
     */
    fun epochToDateString(epochSeconds: Long) : String {
        val date = Date(epochSeconds*1000L)
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return format.format(date)
    }

    /**
     * Parses the string, moves it by days on DAY_OF_YEAR, which carries across month and year
     * ends, and formats it back. Only the format call is inside the try, so a ParseException from
     * parse reaches the caller.
     */
    fun getCalculatedDate(date: String?, days: Int): String? {

        val cal: Calendar = Calendar.getInstance()
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        cal.time = sdf.parse(date)
        cal.add(Calendar.DAY_OF_YEAR, days)
        try {
            return sdf.format(cal.time)

        } catch (e: ParseException) {
            Timber.d("Error in Parsing Date : ${e.message}")

        }
        return null
    }

    /**
     * Steps the date forward by days until it is no longer before now and returns that value. With
     * days 30 and a date 70 days ago, it moves to 40 and 10 days ago, then 20 days ahead, which is
     * returned; a date not before now comes back unchanged.
     */
    fun compareAndCalculateDate(subscriptionDate: String?, days: Int) : String? {
        var subDate = subscriptionDate

        while (compareDate(subDate)) {
            subDate = getCalculatedDate(subDate, days)
        }
        return subDate

    }

    /**
     * True only when the date is strictly earlier than the current time.
     */
    fun compareDate(subscriptionDate: String?) : Boolean {
        val comparison = dateFormat.parse(subscriptionDate).compareTo(getCurrentDateTime())
        return comparison < 0
    }

    fun isSuccess(code: Int): Boolean {
        return code == SUCCESS
    }

    /**
     * JvmStatic exposes this as a static method to Java callers. A connecting network counts as
     * available, and no active network gives false.
     */
    @JvmStatic
    fun isNetworkAvailable(): Boolean {
            val connectivityManager = Constants.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            return networkInfo != null && (networkInfo.state == NetworkInfo.State.CONNECTED || networkInfo.state == NetworkInfo.State.CONNECTING)

        }

    fun hideKeyboard(view: View) {
        val imm = Constants.context.getSystemService(Context.INPUT_METHOD_SERVICE) as (InputMethodManager)
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // Generate Key Hash For Facebook
    fun genHashForFacebookLogin() {
        try {
            val info: PackageInfo = BaseApp.context.packageManager.getPackageInfo(
                    "com.quatetia.grocery",
                    PackageManager.GET_SIGNATURES)
            // Each signing certificate is hashed with SHA, which Java maps to SHA-1, and logged in
            // Base64; flag 0 is Base64.DEFAULT, so each value ends with a newline.
            for (signature in info.signatures) {
                val md: MessageDigest = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Timber.d("---->>>> ${String(Base64.encode(md.digest(), 0))}")
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.d("---->>>>", e.toString())
        } catch (e: NoSuchAlgorithmException) {
            Log.d("---->>>>", e.toString())

        } catch (e: Exception) {
            Log.d("---->>>>", e.toString())

        }
    }


    /**
     * Takes the first category whose name is exactly equal and resolves its iconId through the Int
     * overload. Missing item data or no matching name gives DEFAULT_CATEGORY_ICON_URL, as does a
     * matched iconId with no icon.
     */
    fun getImageUrl(categoryName: String): String {
        var itemDataPref = PrefManager.getItemDataPref()
        var imageUrl = DEFAULT_CATEGORY_ICON_URL
        if (itemDataPref != null) {
            for (category in itemDataPref.categories) {
                if (categoryName == category.name) {
                    return getImageUrl(category.iconId)
                }
            }
        }
        return imageUrl    }


    /**
     * The argument is matched against icon ids; the name overload passes a category's iconId here,
     * and the first matching icon's URL wins.
     */
    fun getImageUrl(categoryId: Int): String {
        var itemDataPref = PrefManager.getItemDataPref()
        var imageUrl = DEFAULT_CATEGORY_ICON_URL
        if (itemDataPref != null) {
            for (icon in itemDataPref.icons) {
                if (categoryId == icon.id) return icon.icon
            }
        }
        return imageUrl
    }

    /**
     * Returns the device's ANDROID_ID from Settings.Secure, read again on every access.
     */
    val deviseToken: String get() {
        return Settings.Secure.getString(context.contentResolver,
        Settings.Secure.ANDROID_ID);
    }


}
