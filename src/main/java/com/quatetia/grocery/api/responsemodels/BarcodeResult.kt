/*
 * Gson target for the barcode lookup; products is null when the response lacks it.
 */
package com.quatetia.grocery.api.responsemodels

data class BarcodeResult(
        val products : List<Product>?
)
