// Stand-in for com.android.billingclient.api.BillingClient (Play Billing 4.x). Google Play is not here.
// It connects OK and lists the three subscription products; every purchase flow ends unpaid
// (USER_CANCELED) unless a test has called approveNextPurchaseForTest(). It holds no purchase to begin with.
// Answers come on the main looper, as the real library delivers them.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

class BillingClient private constructor(private val purchasesListener: PurchasesUpdatedListener) {
    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }

    object SkuType {
        const val SUBS = "subs"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        /**
         * Ignored here: build() works without it, while Play Billing 4.x throws.
         */
        fun enablePendingPurchases() = this

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        fun build() = BillingClient(requireNotNull(listener) { "Please provide a valid listener for purchases updates." })
    }

    fun startConnection(listener: BillingClientStateListener) {
        // Always OK in this stub, and no disconnect is ever reported; Play can answer with other
        // codes.
        answer { listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    /** The asked-for products of the given type, sorted by sku id (Play promises no order). */
    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val found = PRODUCTS.filter { it.type == params.skuType && it.sku in params.skusList }.toMutableList()
        answer { listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), found) }
    }

    fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) {
        val purchases = synchronized(owned) { if (skuType == SkuType.SUBS) ArrayList(owned) else ArrayList() }
        answer { listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), purchases) }
    }

    /** Already owned -> ITEM_ALREADY_OWNED; approved by a test -> OK with a new Purchase; else USER_CANCELED. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val sku = params.skuDetails.sku
        var purchases: MutableList<Purchase>? = null
        val code = synchronized(owned) {
            when {
                owned.any { sku in it.skus } -> BillingResponseCode.ITEM_ALREADY_OWNED
                approveNext -> {
                    approveNext = false
                    val purchase = Purchase(
                        orderId = "GPA.${UUID.randomUUID()}",
                        skus = arrayListOf(sku),
                        purchaseState = Purchase.PurchaseState.PURCHASED,
                        purchaseToken = UUID.randomUUID().toString(),
                        purchaseTime = System.currentTimeMillis()
                    )
                    owned.add(purchase)
                    purchases = mutableListOf(purchase)
                    BillingResponseCode.OK
                }
                else -> BillingResponseCode.USER_CANCELED
            }
        }
        val result = BillingResult(code)
        val answered = purchases
        answer { purchasesListener.onPurchasesUpdated(result, answered) }
        return result
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val known = synchronized(owned) { owned.any { it.purchaseToken == params.purchaseToken } }
        val code = if (known) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED
        answer { listener.onAcknowledgePurchaseResponse(BillingResult(code)) }
    }

    private fun answer(call: () -> Unit) {
        Handler(Looper.getMainLooper()).post { call() }
    }

    companion object {
        private val PRODUCTS = listOf(
            SkuDetails("sub_monthly", SkuType.SUBS, "\$9.00"),
            SkuDetails("sub_weekly", SkuType.SUBS, "\$5.00"),
            SkuDetails("sub_yearly", SkuType.SUBS, "\$50.00")
        )

        /** Purchases made in this process (only through approveNextPurchaseForTest). */
        private val owned = ArrayList<Purchase>()
        private var approveNext = false

        @JvmStatic
        fun newBuilder(context: Context) = Builder()

        /**
         * TEST ONLY: the next launchBillingFlow of any BillingClient in this process succeeds (OK) with
         * a new PURCHASED Purchase of the flow's sku, which stays owned until resetPurchasesForTest().
         * Nothing in the app calls this.
         */
        @JvmStatic
        fun approveNextPurchaseForTest() {
            synchronized(owned) { approveNext = true }
        }

        /** TEST ONLY: forgets every purchase and a pending approval. */
        @JvmStatic
        fun resetPurchasesForTest() {
            synchronized(owned) {
                owned.clear()
                approveNext = false
            }
        }
    }
}
