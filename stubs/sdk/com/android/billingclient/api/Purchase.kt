// Stand-in for com.android.billingclient.api.Purchase (Play Billing 4.x). Google Play is not here:
// a Purchase exists only after a test approved a purchase flow (BillingClient.approveNextPurchaseForTest).
package com.android.billingclient.api

class Purchase internal constructor(
    val orderId: String,
    val skus: ArrayList<String>,
    val purchaseState: Int,
    val purchaseToken: String,
    val purchaseTime: Long
) {
    /**
     * Only PURCHASED exists here; Play Billing also defines PENDING.
     */
    object PurchaseState {
        const val PURCHASED = 1
    }
}
