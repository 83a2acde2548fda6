/*
 * Fetches subscription data and item data from the API and reports each outcome to an
 * OnClientListener. Each request checks connectivity, runs the call on an IO coroutine whose Job
 * goes to setJob, then switches to the main thread before calling the listener. A non-successful
 * HTTP response goes to onFailure. A thrown exception goes to errorHandler with a retry callback,
 * and so does having no network, with a separate message.
 */
package com.quatetia.grocery.ui.home.dashboard

import com.cp67.utils.RetryInterface
import com.quatetia.grocery.R
import com.quatetia.grocery.api.ApiClient
import com.quatetia.grocery.base.BaseListener
import com.quatetia.grocery.base.BaseViewModelImpl
import com.quatetia.grocery.data.ItemDataResponse
import com.quatetia.grocery.data.UserSubscriptionResponse
import com.quatetia.grocery.util.Constants

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class ItemViewModelImpl() : BaseViewModelImpl() {

    /**
     * Declares only the two success callbacks; onFailure and errorHandler come from BaseListener.
     */
    interface OnClientListener : BaseListener {
        fun onSubscriptionSuccess(response: UserSubscriptionResponse)
        fun onSuccess(response: ItemDataResponse)
    }

    fun getSubscription(listener: OnClientListener) {
        // Retry calls the whole method again with the same listener, so connectivity is checked
        // again and a new job is launched.
        val retry: RetryInterface = object : RetryInterface {
            override fun onRetry() {
                getSubscription(listener)
            }
        }
        if (Constants.isNetworkAvailable()) {
            setJob(CoroutineScope(Dispatchers.IO).launch {
                try {
                    val response = ApiClient.getInstance().getSubscriptionAsync().await()
                    // Listener calls are made on the main thread so callers can touch UI state
                    // directly.
                    withContext(Dispatchers.Main) {
                        if (response.isSuccessful) {
                            // A successful response with a null body calls no listener method at
                            // all, so the caller gets neither success nor failure.
                            response.body()?.let { response ->
                                listener.onSubscriptionSuccess(response)
                            }
                        } else {
                            listener.onFailure(Constants.context.getString(R.string.error_in_api))
                        }
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        listener.errorHandler(
                            Constants.context.getString(R.string.error_in_api),
                            retry
                        )
                    }
                }
            })
        } else listener.errorHandler(
            Constants.context.getString(R.string.error_internet),
            retry
        )
    }

    /**
     * Follows the same flow as getSubscription, but hits the item endpoint and delivers the result
     * to onSuccess.
     */
    fun getItemData(listener: OnClientListener) {
        val retry: RetryInterface = object : RetryInterface {
            override fun onRetry() {
                getItemData(listener)
            }
        }
        if (Constants.isNetworkAvailable()) {
            setJob(CoroutineScope(Dispatchers.IO).launch {
                try {
                    val response = ApiClient.getInstance().getItemDataAsync().await()
                    withContext(Dispatchers.Main) {
                        if (response.isSuccessful) {
                            response.body()?.let { response ->
                                listener.onSuccess(response)
                            }
                        } else {
                            listener.onFailure(Constants.context.getString(R.string.error_in_api))
                        }
                    }
                } catch (e: Exception) {
                    // Unlike getSubscription, this catch logs the exception message before
                    // reporting the generic API error.
                    Timber.d("----->>>> EXCEPTION SIGN IN -> ${e.message}")
                    withContext(Dispatchers.Main) {
                        listener.errorHandler(
                            Constants.context.getString(R.string.error_in_api),
                            retry
                        )
                    }
                }
            })
        } else listener.errorHandler(
            Constants.context.getString(R.string.error_internet),
            retry
        )
    }
}
