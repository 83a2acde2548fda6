/*
 * Holds a subscription record that Gson maps from snake_case JSON keys onto camelCase Kotlin
 * properties.
 */
package com.quatetia.grocery.data

import com.google.gson.annotations.SerializedName

/**
 * Only startDate and endDate have no defaults, so Kotlin callers must always supply both.
 */
data class Subscription(
    @SerializedName("is_free") val isFree: Boolean = true,
    @SerializedName("auto_renew") val autoRenew: Boolean = true,
    @SerializedName("start_date") val startDate: Long,
    @SerializedName("end_date") val endDate: Long,
    @SerializedName("product_id") val productId: String = "",
    @SerializedName("product_price") val productPrice: Int = 0,
    @SerializedName("currency_symbol") val currencySymbol: String = "$"
)
