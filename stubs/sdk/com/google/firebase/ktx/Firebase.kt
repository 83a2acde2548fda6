// Stand-in for com.google.firebase.ktx.Firebase (firebase-common-ktx): the receiver of `Firebase.auth`.
// No Firebase project or service is here.
package com.google.firebase.ktx

object Firebase
