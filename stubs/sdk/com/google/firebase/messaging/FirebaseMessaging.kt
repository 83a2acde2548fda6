// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging). The real FCM service
// is not here: the token is a random id made once per process.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    /**
     * Never fails here, unlike the real token task.
     */
    val token: Task<String> get() = Tasks.forResult(installToken)

    companion object {
        private val installToken = UUID.randomUUID().toString()
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}
