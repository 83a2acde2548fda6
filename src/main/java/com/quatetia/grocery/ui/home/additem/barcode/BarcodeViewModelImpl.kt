/*
 * Looks up the products for a scanned barcode and reports them to a listener. The request runs on
 * an IO coroutine whose job is passed to setJob, and results are delivered on the main dispatcher.
 * Failures go to errorHandler with a retry hook.
 */
package com.quatetia.grocery.ui.home.additem.barcode

import com.cp67.utils.RetryInterface
import com.quatetia.grocery.R
import com.quatetia.grocery.api.ApiClient
import com.quatetia.grocery.api.responsemodels.Product
import com.quatetia.grocery.base.BaseListener
import com.quatetia.grocery.base.BaseViewModelImpl
import com.quatetia.grocery.util.Constants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class BarcodeViewModelImpl : BaseViewModelImpl() {
    interface OnClientsListener : BaseListener{
        fun onSuccess(products: List<Product>)
    }

    fun getBarcodeData(barcode:Long, listener: OnClientsListener){
        // The retry re-runs the whole lookup with the same barcode and listener, including the
        // network check.
        val retry = object : RetryInterface {
            override fun onRetry() {
                getBarcodeData(barcode, listener)
            }
        }
        // With no connection, no coroutine starts, and the error is reported at once on the
        // caller's thread.
        if (Constants.isNetworkAvailable()){
            setJob(
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        val response = ApiClient.getInstance().getBarcodeDataAsync(barcode = barcode).await()
                        // Listener callbacks are switched to the main thread.
                        withContext(Dispatchers.Main) {
                            if (response.isSuccessful){
                                response.body()?.let {
                                    listener.onSuccess(it.products!!)
                                }
                            }else{
                                // A non-success HTTP status gets onFailure with no retry hook,
                                // unlike thrown exceptions.
                                listener.onFailure(Constants.context.getString(R.string.error_in_api))
                            }
                        }
                    } catch (e: Exception) {
                        Timber.d("----->>>> EXCEPTION Barcode result -> ${e.message}")
                        withContext(Dispatchers.Main){
                            listener.errorHandler(Constants.context.getString(R.string.error_in_api), retry)
                        }
                    }
                }
            )
        }else{
            listener.errorHandler(Constants.context.getString(R.string.error_internet), retry)
        }
    }
}
