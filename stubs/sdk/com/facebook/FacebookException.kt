// Stand-in for com.facebook.FacebookException (facebook-core). The real Facebook service is not here.
package com.facebook

open class FacebookException(message: String?) : RuntimeException(message)
