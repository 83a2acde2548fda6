// Stand-in for com.facebook.login.LoginManager (facebook-login <= 9.1.1). The real Facebook login screen
// and service are not here. Login starts an Intent for a result (request code LOGIN_REQUEST_CODE), and the
// host (a test) hands back the account as extras of the result Intent. There is no built-in account.
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.Profile

class LoginManager private constructor() {
    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>?) {
        callbackManager?.registerCallback(LOGIN_REQUEST_CODE) { resultCode, data ->
            onLoginResult(resultCode, data, callback)
        }
    }

    /**
     * The permissions are ignored in this stub.
     */
    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>?) {
        activity.startActivityForResult(Intent(ACTION_LOGIN), LOGIN_REQUEST_CODE)
    }

    fun logOut() {
        // Only the profile is cleared here; the real logOut also clears the current access token.
        Profile.setCurrentProfile(null)
    }

    /** RESULT_CANCELED -> onCancel; RESULT_OK with a token and user id -> onSuccess; anything else -> onError. */
    private fun onLoginResult(resultCode: Int, data: Intent?, callback: FacebookCallback<LoginResult>?) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback?.onCancel()
            return
        }
        val token = data?.getStringExtra(EXTRA_ACCESS_TOKEN)
        val userId = data?.getStringExtra(EXTRA_USER_ID)
        if (resultCode != Activity.RESULT_OK || token.isNullOrEmpty() || userId.isNullOrEmpty()) {
            callback?.onError(FacebookException("Log in result holds no access token"))
            return
        }
        val name = data.getStringExtra(EXTRA_NAME)
        GraphRequest.rememberUser(token, userId, name, data.getStringExtra(EXTRA_EMAIL))
        Profile.setCurrentProfile(Profile(userId, name))
        callback?.onSuccess(LoginResult(AccessToken(token, userId)))
    }

    companion object {
        /** The request code of the login Intent (the real SDK's 0xface). */
        const val LOGIN_REQUEST_CODE = 0xface

        /** Action of the login Intent; no activity handles it here. */
        const val ACTION_LOGIN = "com.facebook.login.LOGIN"

        /** Result-Intent extras: the access token and user id are required, name and email optional. */
        const val EXTRA_ACCESS_TOKEN = "access_token"
        const val EXTRA_USER_ID = "user_id"
        const val EXTRA_NAME = "name"
        const val EXTRA_EMAIL = "email"

        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
