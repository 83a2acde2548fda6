// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth). The real Firebase Auth service is
// not here: a Google credential is honoured when its id token is one the Google Sign-In stand-in handed
// out, and that account becomes the current user. There is no built-in account.
package com.google.firebase.auth

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAuth private constructor() {
    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /**
     * The task is already complete here; the real one completes asynchronously.
     */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val account = GoogleSignIn.accountForIdToken(credential.idToken)
            ?: return Tasks.forException(Exception("The supplied auth credential is malformed or has expired."))
        val user = FirebaseUser(account.id, account.email, account.displayName)
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}
