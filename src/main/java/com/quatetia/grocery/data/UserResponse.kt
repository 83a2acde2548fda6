/*
 * Pairs a User under the data key with a Status under the status key.
 */
package com.quatetia.grocery.data

import com.google.gson.annotations.SerializedName

data class UserResponse(
    @SerializedName("data") val data: User,
    @SerializedName("status") val status: Status
)
