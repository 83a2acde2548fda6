/*
 * Checks that MyFirebaseMessagingService posts nothing while the show-notification preference is
 * off. Once that preference is on, it must post one notification with the message's title and
 * body. Robolectric builds the service, which is fed a RemoteMessage directly, and the shadow
 * NotificationManager records what gets posted.
 */
package com.quatetia.grocery

import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.quatetia.grocery.fcm.MyFirebaseMessagingService
import com.quatetia.grocery.util.Constants
import com.quatetia.grocery.util.PrefManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest : AppTest() {

    @Test
    fun pushMessageNotifiesOnlyWhenNotificationsAreOn() {
        val nm = shadowOf(Constants.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        val message = RemoteMessage(mapOf("title" to "New recipe", "body" to "Try pancakes", "recipe_id" to "2"))
        service.onMessageReceived(message)
        // AppTest.cleanApp cleared the preferences, so the notification setting starts off here.
        assertEquals(0, nm.size())
        PrefManager.putShowNotificationCount(true)
        service.onMessageReceived(message)
        // The service posts under id 101, and getNotification returns what was posted with that
        // id.
        val n = nm.getNotification(101)
        assertEquals("New recipe", shadowOf(n).contentTitle)
        assertEquals("Try pancakes", shadowOf(n).contentText)
    }
}
