package com.quatetia.grocery.util

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import com.quatetia.grocery.room.entity.Reminder
import com.quatetia.grocery.ui.home.reminders.AlarmReceiver
import com.quatetia.grocery.util.dialog.DialogRepeatDays
import timber.log.Timber
import java.util.ArrayList
import java.util.Calendar

object AlarmUtil {

    private val alarmManager : AlarmManager = Constants.context.applicationContext
        .getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * True below Android 12, where exact alarms need no permission, or when either exact-alarm
     * permission is granted.
     */
    fun canScheduleExactAlarms(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S || arrayOf(
            Manifest.permission.SCHEDULE_EXACT_ALARM,
            Manifest.permission.USE_EXACT_ALARM
        ).any { ActivityCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    // Add New Alarm Reminder
    fun addNewAlarm(reminder: Reminder) {
        // Any alarm already set under this reminderId is cleared first, so re-adding a reminder
        // replaces it instead of stacking.
        cancelAlarm(reminder.reminderId)

        var repeatDays: ArrayList<Int>? = reminder.repeatDays
        if (repeatDays != null) {
            // Every stored day index is shifted up by one before it goes into the extra, e.g. 0
            // becomes 1. The receiver gets the shifted values.
            repeatDays = ArrayList(repeatDays.map { it + 1 })
            Timber.d("---->>>> CONVERTED DAYS $repeatDays")
        }

        // The request code is the reminderId, which must match the one cancelAlarm builds so that
        // cancel finds this same PendingIntent.
        val pendingIntent = PendingIntent.getBroadcast(Constants.context.applicationContext, reminder.reminderId,
                Intent(Constants.context.applicationContext, AlarmReceiver::class.java).also {
                    it.putExtra("title", reminder.title)
                    it.putExtra("desc", reminder.desc)
                    it.putExtra("repeatType", reminder.repeatType)
                    it.putExtra("repeatDays", repeatDays)
                    it.putExtra("target",  reminder.targetTime)
                }, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // Repeating Type
        Timber.d("---->>>> REPEAT DAYS -- ${reminder.repeatDays}")
        when (reminder.repeatType) {
            // NEVER fires once, DAILY fires every INTERVAL_DAY from targetTime, and MONTHLY
            // schedules one alarm per listed month. Any other value schedules nothing.
            DialogRepeatDays.NEVER -> alarmManager.setExact(AlarmManager.RTC_WAKEUP, reminder.targetTime, pendingIntent) // Once
            DialogRepeatDays.DAILY -> alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, reminder.targetTime, AlarmManager.INTERVAL_DAY, pendingIntent) // Daily
            DialogRepeatDays.MONTHLY -> { // Monthly
                // Each month gets its own request code built by string concatenation, e.g.
                // reminderId 12 and month 3 give 123. Different pairs can collide (1 and 23 also
                // give 123), and a long joined string can overflow Int and make toInt() throw.
                reminder.repeatMonths?.forEach { month ->
                    val mPendingIntent = PendingIntent.getBroadcast(Constants.context.applicationContext,
                            "${reminder.reminderId}${month}".toInt(),
                            Intent(Constants.context.applicationContext, AlarmReceiver::class.java).also {
                                it.putExtra("title", reminder.title)
                                it.putExtra("desc", reminder.desc)
                                it.putExtra("target",  reminder.targetTime)
                            }, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                    // reminder.time is read as "hh:mm" followed by AM or PM. "07:30 PM" gives hour
                    // 19, "12:15 PM" gives 0 + 12 = 12 and "12:15 AM" gives 0. The day of month stays today's,
                    // or the month's last day when that month is shorter.
                    val calendar: Calendar = Calendar.getInstance().apply {
                        set(Calendar.HOUR_OF_DAY, if(reminder.time.contains("PM")) reminder.time.substring(0,2).toInt() % 12 + 12 else reminder.time.substring(0,2).toInt() % 12)
                        set(Calendar.MINUTE, reminder.time.substring(3, 5).toInt())
                        val day = get(Calendar.DAY_OF_MONTH)
                        set(Calendar.DAY_OF_MONTH, 1)
                        set(Calendar.MONTH, month)
                        set(Calendar.DAY_OF_MONTH, minOf(day, getActualMaximum(Calendar.DAY_OF_MONTH)))
                    }

                    // A month whose computed time is already past this year is set in the next year.
                    if (System.currentTimeMillis() >= calendar.timeInMillis) calendar.add(Calendar.YEAR, 1)
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, mPendingIntent)
                }
            }
        }

    }

    // Cancel Single Alarm Reminder
    fun cancelAlarm(reminderId: Int) {
        // The intent carries no extras, since matching for cancel ignores extras and uses the
        // component and request code.
        val pendingIntent = PendingIntent.getBroadcast(Constants.context.applicationContext, reminderId,
                Intent(Constants.context.applicationContext, AlarmReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        alarmManager.cancel(pendingIntent)
    }

    fun cancelMonthlyRepeatingAlarm(reminder: Reminder) {
        // This must walk the same repeatMonths list used when scheduling, so it rebuilds the same
        // joined request codes.
        reminder.repeatMonths?.forEach { month ->
            alarmManager.cancel(PendingIntent.getBroadcast(Constants.context.applicationContext,
                    "${reminder.reminderId}${month}".toInt(),
                    Intent(Constants.context.applicationContext, AlarmReceiver::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        }
    }

}
