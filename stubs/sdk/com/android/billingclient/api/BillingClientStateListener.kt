// Stand-in for com.android.billingclient.api.BillingClientStateListener (Play Billing 4.x). Google Play is not here.
package com.android.billingclient.api

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)

    fun onBillingServiceDisconnected()
}
