// Stand-in for com.google.firebase.auth.AuthResult (firebase-auth). No Firebase service is here.
package com.google.firebase.auth

class AuthResult internal constructor(val user: FirebaseUser?)
