/*
 * Receives push messages and, when the stored preference allows it, turns the message's data
 * payload into a local notification through NotificationUtil; a new token is only handed to the
 * base class.
 */
package com.quatetia.grocery.fcm

import com.quatetia.grocery.util.NotificationUtil
import com.quatetia.grocery.util.PrefManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {


    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        if (PrefManager.getShowNotification()) {
            // Missing title or body keys fall back to fixed placeholder text, and a missing
            // recipe_id becomes 0.
            NotificationUtil.notify(
                    message.data["title"] ?: "title",
                    message.data["body"] ?: "body",
                    101,
                    1,
                    if (message.data["recipe_id"] != null) message.data["recipe_id"]!!.toInt() else 0
            )
        }
    }

}
