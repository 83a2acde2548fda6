// Stand-in for com.android.billingclient.api.AcknowledgePurchaseResponseListener (Play Billing 4.x). Google Play is not here.
package com.android.billingclient.api

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}
