/*
 * Sets up the app's notification channel and posts notifications to it. notify always builds on
 * Constants.CHANNEL_ID, so on API 26 and later createNotificationChannel must have run first. Both
 * use the application context taken from Constants when the object is first used. Every
 * notification opens SplashActivity when tapped and is removed on tap.
 */
package com.quatetia.grocery.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.quatetia.grocery.R
import com.quatetia.grocery.base.BaseApp
import com.quatetia.grocery.ui.splash.SplashActivity

object NotificationUtil {

    val context: BaseApp = Constants.context

    const val TYPE_ALARM = 0
    const val TYPE_FCM = 1


    /** Create a [NotificationChannel]
     * object and register it with the system.
     */
    fun createNotificationChannel() {
        // Channels exist only from API 26. On older versions nothing is created, and the priority
        // set on the builder applies instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // CHANNEL_ID must match the one passed to the builder in notify, or posts on
            // API 26+ go to a missing channel.
            val channel: NotificationChannel = NotificationChannel(
                Constants.CHANNEL_ID,
                Constants.NOTIFICATION_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = Constants.NOTIFICATION_CHANNEL_DESC
            }

            /**
             * Register the channel
             * with the system
             */
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(channel)
        }
    }

    fun deleteChannel(id: String) {
        val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This call is guarded by the same check, because deleteNotificationChannel does not
            // exist below API 26.
            mNotificationManager.deleteNotificationChannel(id)
        }

    }

    fun notify(
        title: String,
        content: String,
        notificationId: Int,
        type: Int,
        recipeId: Int? = null
    ) {
        val builder = NotificationCompat.Builder(context, Constants.CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_app_icon)
            .setContentTitle(title)
            .setContentText(content)
            .setContentIntent(
                PendingIntent.getActivity(
                    context,
                    0,
                    Intent(context, SplashActivity::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)


        with(NotificationManagerCompat.from(context)) {

            // Posting with an id that is already showing replaces that notification, so several
            // stay visible only with distinct ids.
            notify(notificationId, builder.build())
        }

    }
}
