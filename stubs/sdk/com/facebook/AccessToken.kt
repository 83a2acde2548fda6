// Stand-in for com.facebook.AccessToken (facebook-core). The real Facebook service is not here: the token
// is the one the host handed back in the login result.
package com.facebook

class AccessToken internal constructor(val token: String, val userId: String)
