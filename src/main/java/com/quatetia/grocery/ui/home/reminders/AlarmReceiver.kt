package com.quatetia.grocery.ui.home.reminders

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.quatetia.grocery.util.NotificationUtil
import com.quatetia.grocery.util.PrefManager
import com.quatetia.grocery.util.dialog.DialogRepeatDays
import java.util.Calendar

/**
 * Posts the reminder notification when an alarm fires, if notifications are turned on in
 * preferences.
 */
class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent) {
        if (PrefManager.getShowNotification()) {
            val repeatDaysList = intent.getIntegerArrayListExtra("repeatDays")
            // 0 means no target time was sent, which turns off the lateness check below.
            val targetTime = intent.getLongExtra("target", 0)

            // Skip alarms delivered more than a minute after their target time of day; repeating
            // alarms carry their first target, so whole days of delay are not counted
            if (targetTime != 0L && (System.currentTimeMillis() - targetTime) % AlarmManager.INTERVAL_DAY > 60 * 1000) {
                return
            }

            // Repeat type DAILY with a day list notifies only on listed days; the values are
            // compared to Calendar.DAY_OF_WEEK, where Sunday is 1 and Saturday is 7. Any other
            // type, or no day list, always notifies.
            if (intent.getIntExtra("repeatType", 9) == DialogRepeatDays.DAILY && repeatDaysList != null) {
                val currDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
                if (repeatDaysList.contains(currDay)) {
                    // Title and description must be in the intent; a missing one throws here.
                    val title = intent.getStringExtra("title")!!
                    val desc = intent.getStringExtra("desc")!!
                    // Every reminder uses the same notification id 100, so reminders share one id.
                    val notificationId = 100
                    NotificationUtil.notify(title, desc, notificationId, 0)
                }
            } else {
                val title = intent.getStringExtra("title")!!
                val desc = intent.getStringExtra("desc")!!
                val notificationId = 100
                NotificationUtil.notify(title, desc, notificationId, 0)
            }
        }

    }
}
