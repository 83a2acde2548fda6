// Stand-in for com.facebook.login.LoginResult (facebook-login). The real Facebook service is not here.
package com.facebook.login

import com.facebook.AccessToken

class LoginResult internal constructor(val accessToken: AccessToken)
