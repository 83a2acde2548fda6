// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging). The real FCM service is
// not here: a message is built from its data map, or from a Bundle as FCM delivers it.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(val data: Map<String, String>) {
    /** The Bundle's string values, less FCM's own keys (google.*, gcm.*, from, message_type, collapse_key). */
    constructor(bundle: Bundle) : this(
        bundle.keySet()
            .filterNot { it.startsWith("google.") || it.startsWith("gcm.") || it in setOf("from", "message_type", "collapse_key") }
            .mapNotNull { key -> bundle.getString(key)?.let { key to it } }
            .toMap()
    )
}
