// Stand-in for com.facebook.FacebookCallback (facebook-login <= 9.1.1, a Java interface there). The real
// Facebook service is not here. The parameters are nullable, as the app's overrides declare them.
package com.facebook

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT?)

    fun onCancel()

    fun onError(error: FacebookException?)
}
