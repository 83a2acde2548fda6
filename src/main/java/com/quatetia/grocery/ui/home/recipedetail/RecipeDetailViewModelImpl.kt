/*
 * Loads one recipe by id on an IO coroutine and reports the outcome to the listener on the main
 * thread. A non-null body goes to onSuccess. An unsuccessful response goes to onFailure. Thrown
 * exceptions and a missing network go to errorHandler with a retry handle. Retrying re-runs the
 * whole call with the same listener and id.
 */
package com.quatetia.grocery.ui.home.recipedetail

import com.cp67.utils.RetryInterface
import com.quatetia.grocery.R
import com.quatetia.grocery.api.ApiClient
import com.quatetia.grocery.base.BaseListener
import com.quatetia.grocery.base.BaseViewModelImpl
import com.quatetia.grocery.data.RecipeDetailResponse
import com.quatetia.grocery.util.Constants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class RecipeDetailViewModelImpl : BaseViewModelImpl() {
    fun getRecipeDetail(listener: OnClientsListener, id: Int) {
        // Retry repeats the network check too, so a retry with no connection ends up in
        // errorHandler again.
        val retry = object : RetryInterface {
            override fun onRetry() {
                getRecipeDetail(listener, id)
            }
        }
        if (Constants.isNetworkAvailable()) {
            setJob(CoroutineScope(Dispatchers.IO).launch {
                try {
                    val response = ApiClient.getInstance().getRecipeByIdAsync(id).await()
                    // All listener callbacks are switched to the main thread.
                    withContext(Dispatchers.Main) {
                        if (response.isSuccessful) {
                            // A successful response with an empty body is reported as an API
                            // error.
                            response.body()?.run {
                                listener.onSuccess(this)
                                Timber.d("---->>>>RECIPE DETAIL RESPONSE " + this)
                            } ?: listener.onFailure(Constants.context.getString(R.string.error_in_api))
                        } else {
                            listener.onFailure(Constants.context.getString(R.string.error_in_api))
                        }
                    }
                } catch (e: Exception) {
                    // This also catches exceptions thrown by the listener's own callbacks, which
                    // are then reported as an API error with retry.
                    Timber.d("----->>>> EXCEPTION RECIPE DETAIL -> " + e.message)
                    withContext(Dispatchers.Main) {
                        listener.errorHandler(
                            Constants.context.getString(R.string.error_in_api),
                            retry
                        )
                    }
                }
            })
        } else {
            // Without a network no job is started, and this runs on the caller's thread.
            listener.errorHandler(Constants.context.getString(R.string.error_internet), retry)
        }
    }

    /**
     * onSuccess is only called with a non-null response body.
     */
    interface OnClientsListener : BaseListener {
        fun onSuccess(recipeDetailResponse: RecipeDetailResponse)
    }
}
