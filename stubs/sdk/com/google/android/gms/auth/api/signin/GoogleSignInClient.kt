// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth).
// The real Google account picker is not here: the host (a test) answers the sign-in Intent (see GoogleSignIn).
package com.google.android.gms.auth.api.signin

import android.content.Intent

class GoogleSignInClient internal constructor() {
    /** Started for a result; no activity handles it here. */
    val signInIntent: Intent get() = Intent(GoogleSignIn.ACTION_SIGN_IN)

    /** Nothing is cached on this side, so there is nothing to clear. */
    fun signOut() {}
}
