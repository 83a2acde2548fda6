// Stand-in for com.google.firebase.auth.GoogleAuthProvider (firebase-auth). No Firebase service is here:
// the credential only carries the Google id token.
package com.google.firebase.auth

object GoogleAuthProvider {
    /**
     * Drops accessToken; the Firebase credential keeps both tokens.
     */
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?) = AuthCredential(idToken)
}
