/*
 * Pairs a Subscription under the data key with a Status under the status key of one JSON object.
 */
package com.quatetia.grocery.data

import com.google.gson.annotations.SerializedName

data class UserSubscriptionResponse(
    @SerializedName("data") val data: Subscription,
    @SerializedName("status") val status: Status
)
