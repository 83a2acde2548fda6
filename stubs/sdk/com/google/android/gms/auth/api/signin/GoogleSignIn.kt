// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth).
// The real Google account service and account picker are not here. The sign-in Intent goes out for a
// result, and the host (a test) hands back the chosen account as extras of the result Intent, as an
// account picker would. There is no built-in account.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

object GoogleSignIn {
    /** Action of [GoogleSignInClient.signInIntent]; no activity handles it here. */
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN"

    /** Result-Intent extras read by [getSignedInAccountFromIntent]. The email is required. */
    const val EXTRA_EMAIL = "email"
    const val EXTRA_NAME = "name"

    /** Optional: a fresh token is made when absent, since the app always requests one. */
    const val EXTRA_ID_TOKEN = "id_token"

    /** Optional: derived from the email when absent. */
    const val EXTRA_ID = "id"

    /** Accounts handed back so far, by id token: the Firebase Auth stand-in verifies tokens here. */
    private val accountsByIdToken = HashMap<String, GoogleSignInAccount>()

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient()

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val email = data?.getStringExtra(EXTRA_EMAIL)
        if (data == null || email.isNullOrEmpty()) {
            return Tasks.forException(ApiException(Status(SIGN_IN_CANCELLED, "the result holds no account")))
        }
        val account = GoogleSignInAccount(
            id = data.getStringExtra(EXTRA_ID) ?: UUID.nameUUIDFromBytes(email.toByteArray()).toString(),
            idToken = data.getStringExtra(EXTRA_ID_TOKEN) ?: UUID.randomUUID().toString(),
            email = email,
            displayName = data.getStringExtra(EXTRA_NAME)
        )
        synchronized(accountsByIdToken) { accountsByIdToken[account.idToken] = account }
        return Tasks.forResult(account)
    }

    internal fun accountForIdToken(idToken: String?): GoogleSignInAccount? =
        idToken?.let { synchronized(accountsByIdToken) { accountsByIdToken[it] } }

    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    private const val SIGN_IN_CANCELLED = 12501
}
