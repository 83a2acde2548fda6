/*
 * Sends a subscription's fields to the API and reports the result to an OnClientsListener on the
 * main thread. With no network it calls errorHandler at once. Otherwise it starts an IO coroutine,
 * registered through setJob, and awaits the call. An HTTP success maps to onSuccess, a non-success
 * status to onFailure, and any thrown exception to errorHandler with a retry.
 */
package com.quatetia.grocery.ui.home.upgrade

import com.cp67.utils.RetryInterface
import com.quatetia.grocery.R
import com.quatetia.grocery.api.ApiClient
import com.quatetia.grocery.base.BaseListener
import com.quatetia.grocery.base.BaseViewModelImpl
import com.quatetia.grocery.data.Subscription
import com.quatetia.grocery.data.UserSubscriptionResponse
import com.quatetia.grocery.util.Constants

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UpgradeViewModelImpl : BaseViewModelImpl() {

    interface OnClientsListener : BaseListener {
        fun onSuccess(userSubscriptionResponse: UserSubscriptionResponse)
    }

    fun addSubscriptionDetail(
        listener: OnClientsListener,
        subscription: Subscription
    ) {

        // Retry reruns the same call with the same listener and subscription, so each retry
        // repeats the network check and starts a new coroutine.
        val retry = object : RetryInterface {
            override fun onRetry() {
                addSubscriptionDetail(listener, subscription)
            }
        }

        if (Constants.isNetworkAvailable()) {
            setJob(CoroutineScope(Dispatchers.IO).launch {
                try {
                    val request =
                        ApiClient.getInstance().addSubscriptionDetailAsync(
                            subscription.isFree, subscription.autoRenew, subscription.startDate,
                            subscription.endDate, subscription.productId, subscription.productPrice, subscription.currencySymbol
                        )

                    val response = request.await()
                    // Results switch to the main thread because the listener sets LiveData.value,
                    // which must run there.
                    withContext(Dispatchers.Main) {
                        if (response.isSuccessful) {
                            // A successful response with a null body calls no listener method, so
                            // the observer stays on Loading.
                            response.body()?.let { listener.onSuccess(it) }

                        } else {
                            listener.onFailure(
                                Constants.context.getString(R.string.error_in_api)
                            )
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
        } else {
            listener.errorHandler(
                Constants.context.getString(R.string.error_internet),
                retry
            )
        }

    }
}
