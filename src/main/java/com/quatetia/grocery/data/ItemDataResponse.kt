/*
 * Wraps an AllData payload and its status, matching the JSON keys data and status.
 */
package com.quatetia.grocery.data

import com.google.gson.annotations.SerializedName

data class ItemDataResponse(
    @SerializedName("data")
    val data: AllData,
    @SerializedName("status")
    val status: Status
)
