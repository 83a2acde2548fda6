/*
 * Sends the forgot-password request for an email and reports the outcome to a listener. With no
 * network it calls errorHandler at once. Otherwise it launches an IO coroutine registered through
 * setJob, awaits the API call, and switches to Main before calling onSuccess, onFailure or
 * errorHandler. Both error paths pass a retry object that repeats the same call.
 */
package com.quatetia.grocery.ui.forgotpassword

import com.cp67.utils.RetryInterface
import com.quatetia.grocery.R
import com.quatetia.grocery.api.ApiClient
import com.quatetia.grocery.base.BaseListener
import com.quatetia.grocery.base.BaseViewModelImpl
import com.quatetia.grocery.util.Constants

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class ForgotPassViewModelImpl : BaseViewModelImpl() {

    fun forgotPassword(email: String, listener: OnClientsListener) {
        // The retry captures email and listener, so onRetry runs the network check and the request
        // again with the same arguments.
        val retry = object : RetryInterface {
            override fun onRetry() {
                forgotPassword(email, listener)
            }
        }
        if (Constants.isNetworkAvailable()) {
            setJob(CoroutineScope(Dispatchers.IO).launch {
                try {
                    val response = ApiClient.getInstance().forgotPasswordAsync(email).await()
                    withContext(Dispatchers.Main) {
                        if (response.isSuccessful)
                            // Only the first entry of status.message reaches the listener.
                            response.body()?.let { listener.onSuccess(it.status.message[0]) }
                        else listener.onFailure(Constants.context.getString(R.string.error_in_api))
                    }
                } catch (e: Exception) {
                    Timber.d("----->>>> EXCEPTION FORGOT PASSWORD -> " + e.message)
                    withContext(Dispatchers.Main) { listener.errorHandler(Constants.context.getString(R.string.error_in_api), retry) }
                }
            })
        } else listener.errorHandler(Constants.context.getString(R.string.error_internet), retry)
    }

    interface OnClientsListener : BaseListener {
        fun onSuccess(message: String)
    }
}
