// Stand-in for com.facebook.Profile (facebook-core). The real Facebook service is not here: the current
// profile is set from the login result the host handed back, and cleared by LoginManager.logOut().
package com.facebook

class Profile(val id: String, val name: String?) {
    companion object {
        @Volatile
        private var current: Profile? = null

        @JvmStatic
        fun getCurrentProfile(): Profile? = current

        @JvmStatic
        fun setCurrentProfile(profile: Profile?) {
            current = profile
        }
    }
}
