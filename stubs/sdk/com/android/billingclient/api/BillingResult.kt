// Stand-in for com.android.billingclient.api.BillingResult (Play Billing 4.x). Google Play is not here.
package com.android.billingclient.api

class BillingResult internal constructor(val responseCode: Int, val debugMessage: String = "")
