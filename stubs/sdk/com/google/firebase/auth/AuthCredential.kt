// Stand-in for com.google.firebase.auth.AuthCredential (firebase-auth). No Firebase service is here.
package com.google.firebase.auth

class AuthCredential internal constructor(internal val idToken: String?)
