/*
 * Holds a user's session token, profile details and account-type flags read from JSON; email is
 * the only field that can be changed after construction.
 */
package com.quatetia.grocery.data

import com.google.gson.annotations.SerializedName

data class User(
        @SerializedName("token") val token: String = "",
        @SerializedName("email") var email: String = "",
        @SerializedName("name") val name: String = "",
        @SerializedName("is_social") val is_social: Boolean = false,
        @SerializedName("is_guest") val is_guest: Boolean = false
)
