// Stand-in for com.android.billingclient.api.PurchasesResponseListener (Play Billing 4.x). Google Play is not here.
package com.android.billingclient.api

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>)
}
