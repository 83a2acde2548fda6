// Stand-in for com.facebook.CallbackManager (facebook-core). The real Facebook login screen is not here:
// the host (a test) answers the login Intent, and onActivityResult hands that result to the callback
// LoginManager registered for LoginManager.LOGIN_REQUEST_CODE.
package com.facebook

import android.content.Intent

class CallbackManager private constructor() {
    private val callbacks = HashMap<Int, (resultCode: Int, data: Intent?) -> Unit>()

    internal fun registerCallback(requestCode: Int, callback: (resultCode: Int, data: Intent?) -> Unit) {
        callbacks[requestCode] = callback
    }

    /** True when the request code is one a callback was registered for. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val callback = callbacks[requestCode] ?: return false
        callback(resultCode, data)
        return true
    }

    object Factory {
        @JvmStatic
        fun create() = CallbackManager()
    }
}
