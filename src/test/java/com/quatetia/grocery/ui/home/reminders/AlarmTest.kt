/*
 * Checks that firing a reminder's alarm reaches AlarmReceiver and posts a notification only when
 * it should. Most tests add a reminder through the Reminders tab, pick its scheduled alarm by the
 * title inside its PendingIntent and fire it through the shadow AlarmManager. The last test calls
 * AlarmReceiver.onReceive directly with hand-built extras, to control how late the alarm arrives.
 */
package com.quatetia.grocery.ui.home.reminders

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.quatetia.grocery.AppTest
import com.quatetia.grocery.R
import com.quatetia.grocery.ui.home.HomeActivity
import com.quatetia.grocery.ui.home.addReminder
import com.quatetia.grocery.ui.home.alarms
import com.quatetia.grocery.ui.home.notifications
import com.quatetia.grocery.ui.home.openHomeTab
import com.quatetia.grocery.ui.splash.SplashActivity
import com.quatetia.grocery.util.Constants
import com.quatetia.grocery.util.PrefManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** A reminder's alarm fires -> AlarmReceiver -> a notification when notifications are on. */
@RunWith(RobolectricTestRunner::class)
class AlarmTest : AppTest() {
    private lateinit var home: HomeActivity
    /**
     * Calls notifications() on every read, so each check sees the notifications posted so far.
     */
    private val notifications get() = notifications()

    private fun fire(title: String) {
        // single() requires exactly one scheduled alarm with this title in its saved intent.
        val alarm = alarms().scheduledAlarms.single { shadowOf(it.operation).savedIntent.getStringExtra("title") == title }
        alarms().fireAlarm(alarm)
        idle()
    }

    private fun addTomorrow(title: String) {
        home = openHomeTab(R.id.action_reminder)
        // Tomorrow at 15:30 is ahead of now, so the reminder is accepted and scheduled. The note
        // "2 L" becomes the notification text.
        addReminder(home, title, 15, 30, Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }, note = "2 L")
    }

    @Test
    fun alarmNotifiesAndOpensTheApp() {
        addTomorrow("Buy milk")
        fire("Buy milk")
        val n = notifications.single()
        assertEquals("Buy milk", n.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("2 L", n.extras.getString(NotificationCompat.EXTRA_TEXT))
        // Tapping the notification opens SplashActivity.
        assertEquals(SplashActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun noNotificationWhenNotificationsAreOff() {
        addTomorrow("Buy milk")
        // The notification setting is turned off after the reminder is added and before its alarm
        // fires.
        PrefManager.putShowNotificationCount(false)
        fire("Buy milk")
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun dailyAlarmNotifiesOnlyOnItsDays() {
        home = openHomeTab(R.id.action_reminder)
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives the chip index. A
        // Wednesday gives 4 - 1 = 3.
        val today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1 // chip 0 is Sunday
        addReminder(home, "Other days", 23, 59, repeat = 1, chips = (0..6).filter { it != today })
        addReminder(home, "Today", 23, 59, repeat = 1, chips = listOf(today))
        // Repeat type 1 schedules with a one-day interval.
        assertEquals(AlarmManager.INTERVAL_DAY, alarms().scheduledAlarms.first().interval)
        // "Other days" fires on a day it does not include, so nothing is posted.
        fire("Other days")
        assertTrue(notifications.isEmpty())
        fire("Today")
        assertEquals("Today", notifications.single().extras.getString(NotificationCompat.EXTRA_TITLE))
    }

    @Test
    fun dailyAlarmStillNotifiesDaysAfterItsFirstTarget() {
        val manager = Constants.context.getSystemService(NotificationManager::class.java)
        PrefManager.putShowNotificationCount(true)
        val alarm = Intent().putExtra("title", "Water plants").putExtra("desc", "").putExtra("repeatType", 1)
            .putIntegerArrayListExtra("repeatDays", arrayListOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)))
        // cancelAll clears earlier notifications, so each count reflects only the call after it.
        manager.cancelAll()
        // A target exactly three days back falls on today's time of day, so the alarm still
        // notifies.
        AlarmReceiver().onReceive(Constants.context, alarm.putExtra("target", System.currentTimeMillis() - 3 * AlarmManager.INTERVAL_DAY))
        assertEquals(1, notifications.size)
        manager.cancelAll()
        // This target is one day plus 300000 ms back, which makes today's occurrence five minutes
        // late.
        AlarmReceiver().onReceive(Constants.context, alarm.putExtra("target", System.currentTimeMillis() - AlarmManager.INTERVAL_DAY - 300000))
        assertTrue("an alarm five minutes late is dropped", notifications.isEmpty())
    }
}
