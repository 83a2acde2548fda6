// Stand-in for com.android.billingclient.api.SkuDetailsResponseListener (Play Billing 4.x). Google Play is not here.
package com.android.billingclient.api

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?)
}
