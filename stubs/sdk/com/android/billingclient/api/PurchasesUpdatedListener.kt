// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener (Play Billing 4.x). Google Play is not here.
package com.android.billingclient.api

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}
