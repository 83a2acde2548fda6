// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-auth).
// The real Google account service is not here: an account is what the host handed back (see GoogleSignIn).
package com.google.android.gms.auth.api.signin

class GoogleSignInAccount internal constructor(
    val id: String,
    val idToken: String,
    val email: String?,
    val displayName: String?
)
