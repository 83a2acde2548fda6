/*
 * Covers the Reminders tab: adding a reminder with its alarm, refused input, monthly scheduling,
 * viewing and editing, skip and resume, deleting and the exact-alarm permission check. Reminders
 * are added through the addReminder helper, and alarms are read from the shadow AlarmManager.
 * Stored reminders are compared with what the screen shows and with the alarms that are scheduled,
 * or with none when a save is refused.
 */
package com.quatetia.grocery.ui.home.reminders

import android.Manifest
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.grocery.AppTest
import com.quatetia.grocery.R
import com.quatetia.grocery.ui.home.HomeActivity
import com.quatetia.grocery.ui.home.addReminder
import com.quatetia.grocery.ui.home.alarms
import com.quatetia.grocery.ui.home.openHomeTab
import com.quatetia.grocery.ui.home.storedReminders
import com.quatetia.grocery.util.Constants
import com.quatetia.grocery.util.PrefManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** The reminder list, adding with its alarm, viewing and editing, delete and skip/resume. */
@RunWith(RobolectricTestRunner::class)
class RemindersTest : AppTest() {
    private lateinit var home: HomeActivity
    /**
     * Reads the texts of the attached reminder rows again on each access. One reminder shows its
     * title, note, "Skip" and "Delete".
     */
    private val rows get() = visibleTexts(home.findViewById<RecyclerView>(R.id.rv_reminder_list))
    /**
     * A fresh Calendar one day ahead of now, at the current time.
     */
    private fun tomorrow() = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }

    @Test
    fun addedReminderIsListedWithItsAlarm() {
        home = openHomeTab(R.id.action_reminder)
        assertTrue(home.findViewById<View>(R.id.tv_no_reminders).isShown)
        val day = tomorrow()
        addReminder(home, "Buy milk", 15, 30, day, note = "2 L", icon = 2)
        assertEquals(home.getString(R.string.reminder_added), ShadowToast.getTextOfLatestToast())
        assertEquals(1, ShadowToast.shownToastCount())
        waitUntil("the new row") { rows == listOf("Buy milk", "2 L", "Skip", "Delete") }
        assertTrue(PrefManager.getShowNotification())
        // The alarm is due tomorrow at 15:30:00. The comparison is in whole seconds because the
        // Calendar keeps the current milliseconds.
        val at = day.apply { set(Calendar.HOUR_OF_DAY, 15); set(Calendar.MINUTE, 30); set(Calendar.SECOND, 0) }.timeInMillis
        assertEquals(at / 1000, alarms().peekNextScheduledAlarm()!!.triggerAtTime / 1000)
        // Icon index 2 of the stored item data is saved as the reminder's iconUrl.
        assertEquals(PrefManager.getItemDataPref()!!.icons[2].icon, storedReminders().single().iconUrl)
    }

    @Test
    fun pastReminderAndDailyWithoutDaysAreRefused() {
        home = openHomeTab(R.id.action_reminder)
        // Yesterday at 09:00 is in the past and is refused with the resource message.
        addReminder(home, "Late", 9, 0, Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) })
        assertEquals(home.getString(R.string.cant_add_reminder_previous_date), ShadowToast.getTextOfLatestToast())
        // Going back leaves the refused editor before the next add.
        home.onBackPressed(); idle()
        // Daily repeat with no days chosen is refused too.
        addReminder(home, "Daily", 9, 0, repeat = 1)
        assertEquals("Please select at least one day!", ShadowToast.getTextOfLatestToast())
        assertTrue(storedReminders().isEmpty() && alarms().scheduledAlarms.isEmpty())
    }

    @Test
    fun monthlyReminderAlarmsInItsMonth() {
        home = openHomeTab(R.id.action_reminder)
        val at = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 23); set(Calendar.MINUTE, 59) }
        // Repeat type 2 takes month chips. Calendar.MONTH is 0-based, so the chip is the current
        // month, and the alarm is due today at 23:59, compared to the minute.
        addReminder(home, "Rent", 23, 59, repeat = 2, chips = listOf(at.get(Calendar.MONTH)))
        assertEquals(at.timeInMillis / 60000, alarms().scheduledAlarms.single().triggerAtTime / 60000)
    }

    @Test
    fun monthlyReminderPastThisYearAlarmsNextYear() {
        home = openHomeTab(R.id.action_reminder)
        // Midnight today has already passed, so the alarm for this month's chip should fall a year
        // later, at 00:00 on the same date.
        val at = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); add(Calendar.YEAR, 1) }
        addReminder(home, "Rent", 0, 0, repeat = 2, chips = listOf(at.get(Calendar.MONTH)))
        assertEquals(at.timeInMillis / 60000, alarms().scheduledAlarms.single().triggerAtTime / 60000)
    }

    @Test
    fun viewAndEditReminder() {
        home = openHomeTab(R.id.action_reminder)
        addReminder(home, "Buy milk", 15, 30, tomorrow(), note = "2 L", icon = 2)
        waitUntil("the row") { rows.isNotEmpty() }
        home.findViewById<RecyclerView>(R.id.rv_reminder_list).getChildAt(0).performClick(); idle()
        val detail = home.findViewById<View>(R.id.cl_reminderDetail)
        // 15:30 shows as "03:30 PM".
        assertEquals(listOf("Reminder", "Edit", "Buy milk", "2 L", "03:30 PM", "-"), visibleTexts(detail))
        home.findViewById<View>(R.id.tv_edit_reminder).performClick(); idle()
        // the day picker still works on an editor view made again (as after a rotation)
        val fm = home.supportFragmentManager
        // Opens the repeat dialog, found by its "repeatSchedule" tag, and taps the given choice
        // inside it.
        val repeat = { choice: Int ->
            home.findViewById<View>(R.id.tv_repeat_reminder).performClick(); idle()
            (fm.findFragmentByTag("repeatSchedule") as DialogFragment).requireView().findViewById<View>(choice).performClick(); idle()
        }
        repeat(R.id.tv_daily)
        remake(fm.fragments.filterIsInstance<AddReminderFragment>().single())
        repeat(R.id.tv_daily)
        // Daily shows a grid of 7 days.
        assertEquals(7, home.findViewById<RecyclerView>(R.id.rv_month_day).adapter?.itemCount)
        repeat(R.id.tv_never)
        home.findViewById<EditText>(R.id.et_reminder).setText("Buy oat milk")
        home.findViewById<View>(R.id.tv_save).performClick(); idle()
        // The second toast comes from saving the edit; the first came from adding.
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals("Buy oat milk", visibleTexts(detail)[2])
        waitUntil("the stored edit") { storedReminders().single().title == "Buy oat milk" }
        // the icon picked when adding is kept
        assertEquals(PrefManager.getItemDataPref()!!.icons[2].icon, storedReminders().single().iconUrl)
        // Saving the edit leaves one scheduled alarm, not two.
        assertEquals(1, alarms().scheduledAlarms.size)
    }

    @Test
    fun skipResumeAndDelete() {
        home = openHomeTab(R.id.action_reminder)
        addReminder(home, "Buy milk", 15, 30, tomorrow())
        waitUntil("the row") { rows.isNotEmpty() }
        val button = { id: Int -> home.findViewById<RecyclerView>(R.id.rv_reminder_list).getChildAt(0).findViewById<View>(id) }
        // Skipping relabels the button "Resume" and removes the alarm.
        button(R.id.tv_skip_resume).performClick()
        waitUntil("skipped") { "Resume" in rows }
        assertTrue(alarms().scheduledAlarms.isEmpty())
        // one of the two exact-alarm permissions is enough to resume
        shadowOf(Constants.context).denyPermissions(Manifest.permission.SCHEDULE_EXACT_ALARM)
        button(R.id.tv_skip_resume).performClick()
        waitUntil("resumed") { "Skip" in rows }
        assertEquals(1, alarms().scheduledAlarms.size)
        button(R.id.tv_del_reminder).performClick(); idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("deleted") { rows.isEmpty() && home.findViewById<View>(R.id.tv_no_reminders).isShown }
        assertTrue(storedReminders().isEmpty() && alarms().scheduledAlarms.isEmpty())
    }

    @Test
    fun deletingAMonthlyReminderCancelsItsMonthAlarms() {
        home = openHomeTab(R.id.action_reminder)
        // Chips 0 and 6 pick two months, giving two alarms. Deleting the reminder must cancel
        // both.
        addReminder(home, "Rent", 23, 59, repeat = 2, chips = listOf(0, 6))
        waitUntil("the row") { rows.isNotEmpty() }
        assertEquals(2, alarms().scheduledAlarms.size)
        home.findViewById<RecyclerView>(R.id.rv_reminder_list).getChildAt(0).findViewById<View>(R.id.tv_del_reminder).performClick(); idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("deleted") { storedReminders().isEmpty() }
        assertTrue(alarms().scheduledAlarms.isEmpty())
    }

    @Test
    fun savingNeedsOneExactAlarmPermissionAndWithoutOneKeepsTheScreen() {
        home = openHomeTab(R.id.action_reminder)
        // With neither exact-alarm permission granted, the save is refused and the editor stays
        // open.
        addReminder(home, "Buy milk", 15, 30, tomorrow(), granted = emptyList())
        assertEquals("Please provide Alarm permission", ShadowToast.getTextOfLatestToast())
        assertTrue(home.findViewById<View>(R.id.tv_save).isShown)
        // Granting just USE_EXACT_ALARM is enough for the same screen to save.
        shadowOf(Constants.context).grantPermissions(Manifest.permission.USE_EXACT_ALARM)
        home.findViewById<View>(R.id.tv_save).performClick(); idle()
        waitUntil("stored") { storedReminders().size == 1 }
        assertEquals(1, alarms().scheduledAlarms.size)
        // an edit saved without either permission is not stored either, and the editor stays
        waitUntil("the row") { rows.isNotEmpty() }
        home.findViewById<RecyclerView>(R.id.rv_reminder_list).getChildAt(0).performClick(); idle()
        home.findViewById<View>(R.id.tv_edit_reminder).performClick(); idle()
        shadowOf(Constants.context).denyPermissions(Manifest.permission.USE_EXACT_ALARM)
        home.findViewById<EditText>(R.id.et_reminder).setText("Buy oat milk")
        home.findViewById<View>(R.id.tv_save).performClick(); idle()
        assertEquals("Please provide Alarm permission", ShadowToast.getTextOfLatestToast())
        // Idles 500 ms of looper time and sleeps 300 ms of real time, so a refused save would have
        // had time to reach storage before the check.
        idleFor(500); Thread.sleep(300); idle()
        assertEquals("Buy milk", storedReminders().single().title)
    }

    /** Destroys and makes again the view of [f], as a configuration change does for a retained fragment. */
    private fun remake(f: Fragment) {
        // commitNow runs each transaction at once. Detaching destroys the view, and attaching
        // builds it again on the same fragment.
        home.supportFragmentManager.beginTransaction().detach(f).commitNow()
        home.supportFragmentManager.beginTransaction().attach(f).commitNow()
        idle()
    }
}
