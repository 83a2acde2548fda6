package com.quatetia.grocery.ui.home

import android.Manifest
import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.grocery.AppTest
import com.quatetia.grocery.R
import com.quatetia.grocery.data.User
import com.quatetia.grocery.room.database.GroceryDatabase
import com.quatetia.grocery.room.entity.Reminder
import com.quatetia.grocery.util.Constants
import com.quatetia.grocery.util.PrefManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

// Helpers shared by the Recipes, Reminders, Alarm and Upgrade tests.

/**
 * The alarm and notification managers of Constants.context, the application that AlarmUtil and
 * NotificationUtil hold for the whole run (Robolectric makes a new application per test, the app's
 * singletons keep the first one, and with it what earlier tests scheduled or posted).
 */
fun alarms() = shadowOf(Constants.context.getSystemService(AlarmManager::class.java))
fun notifications() = shadowOf(Constants.context.getSystemService(NotificationManager::class.java)).allNotifications

/** Signs in (stored user), starts Home, lets the Lists tab seed its lists, then opens [tabId]. */
fun AppTest.openHomeTab(tabId: Int, token: String = "t"): HomeActivity {
    // Earlier tests may have left alarms and notifications on the shared application. Clearing
    // them makes counts start at zero.
    alarms().scheduledAlarms.forEach { Constants.context.getSystemService(AlarmManager::class.java).cancel(it.operation) }
    Constants.context.getSystemService(NotificationManager::class.java).cancelAll()
    PrefManager.setUserPref(User(token = token, email = "ann@example.com"))
    val home = launch(HomeActivity::class.java)
    // Waits for the seeded "My Grocery List" before switching, so the Lists tab's seeding has
    // finished before another tab opens.
    waitUntil("the seeded lists") { "My Grocery List" in visibleTexts(home.window.decorView) }
    home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = tabId
    idle()
    return home
}

/** The current value of a Room LiveData query. */
fun <T> AppTest.stored(data: LiveData<T>): T {
    // Unlike DatabaseTest's read, the observer stays attached for the rest of the test. The first
    // non-null value is returned.
    var value: T? = null
    data.observeForever { value = it }
    waitUntil("the stored rows") { value != null }
    return value!!
}

fun AppTest.storedReminders(): List<Reminder> =
    stored(GroceryDatabase.getDatabase(Constants.context).groceryDao().getAllReminders())

/**
 * On the Reminders tab: + , title, note, optional date, time, optional repeat (1 daily, 2 monthly)
 * with the chips at [chips] ticked, optional icon number [icon] of the catalogue, then Save.
 */
fun AppTest.addReminder(
    home: HomeActivity, title: String, hour: Int, minute: Int, day: Calendar? = null,
    repeat: Int = 0, chips: List<Int> = emptyList(), note: String = "", icon: Int? = null,
    granted: List<String> = listOf(Manifest.permission.SCHEDULE_EXACT_ALARM, Manifest.permission.USE_EXACT_ALARM)
) {
    // Exact-alarm permissions are granted by default. Pass fewer in [granted] to reach the denied
    // path.
    shadowOf(Constants.context).grantPermissions(*granted.toTypedArray())
    // Idles after each press so the dialog or fragment it opens exists before the next lookup.
    val click = { id: Int -> home.findViewById<View>(id).performClick(); idle() }
    click(R.id.fab_add_reminder)
    home.findViewById<EditText>(R.id.et_reminder).setText(title)
    home.findViewById<EditText>(R.id.et_reminder_note).setText(note)
    if (icon != null) {
        click(R.id.tv_select_icon)
        val dialog = ShadowDialog.getLatestDialog()
        // [icon] is a child index of the icon grid, so that icon must already be laid out.
        dialog.findViewById<RecyclerView>(R.id.rv_icons).getChildAt(icon).performClick()
        dialog.findViewById<View>(R.id.tv_done).performClick(); idle()
    }
    if (day != null) {
        click(R.id.tv_date)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects.
            updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
            getButton(BUTTON_POSITIVE).performClick()
        }
    }
    click(R.id.tv_time)
    (ShadowDialog.getLatestDialog() as TimePickerDialog).run { updateTime(hour, minute); getButton(BUTTON_POSITIVE).performClick() }
    if (repeat != 0) {
        click(R.id.tv_repeat_reminder)
        // The repeat dialog is a DialogFragment, so it is found by its tag rather than through
        // ShadowDialog.
        val dialog = home.supportFragmentManager.findFragmentByTag("repeatSchedule") as DialogFragment
        dialog.requireView().findViewById<View>(if (repeat == 1) R.id.tv_daily else R.id.tv_monthly).performClick(); idle()
        val grid = home.findViewById<RecyclerView>(R.id.rv_month_day)
        // Each chip is a child index of the month-day grid.
        chips.forEach { grid.getChildAt(it).performClick(); idle() }
    }
    // Save gets no idle here. The caller idles or waits for the stored result.
    click(R.id.tv_save)
}
