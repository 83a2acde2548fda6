/*
 * Outcomes of a barcode lookup: a list of products, a plain error message, or an error that
 * carries a RetryInterface to repeat the request.
 */
package com.quatetia.grocery.ui.home.additem.barcode

import com.cp67.utils.RetryInterface
import com.quatetia.grocery.api.responsemodels.Product

sealed class BarcodeState {



    class Success(val barcodes: List<Product>) : BarcodeState()
    class Failure(val error: String) : BarcodeState()
    class Retry(val errorRetry: String, var retry: RetryInterface) : BarcodeState()
}
