// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth). No Firebase service is here:
// the user is the Google account the credential was made from (uid = that account's id).
package com.google.firebase.auth

class FirebaseUser internal constructor(val uid: String, val email: String?, val displayName: String?)
