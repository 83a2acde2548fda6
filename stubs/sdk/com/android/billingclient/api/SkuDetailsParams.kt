// Stand-in for com.android.billingclient.api.SkuDetailsParams (Play Billing 4.x). Google Play is not here.
package com.android.billingclient.api

class SkuDetailsParams private constructor(val skusList: List<String>, val skuType: String) {
    class Builder internal constructor() {
        private var skusList: List<String>? = null
        private var skuType: String? = null

        fun setSkusList(skusList: List<String>) = apply { this.skusList = ArrayList(skusList) }

        fun setType(type: String) = apply { skuType = type }

        fun build() = SkuDetailsParams(
            requireNotNull(skusList) { "SKU list must be set" },
            requireNotNull(skuType) { "SKU type must be set" }
        )
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
