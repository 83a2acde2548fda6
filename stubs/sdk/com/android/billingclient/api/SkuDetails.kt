// Stand-in for com.android.billingclient.api.SkuDetails (Play Billing 4.x). Google Play is not here:
// the products are the stand-in BillingClient's three subscriptions.
package com.android.billingclient.api

class SkuDetails internal constructor(val sku: String, val type: String, val price: String)
