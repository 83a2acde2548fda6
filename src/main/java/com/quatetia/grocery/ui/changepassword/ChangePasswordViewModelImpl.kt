/*
 * Sends a change-password request and reports the outcome to an OnClientListener. changePassword
 * checks connectivity, then launches a coroutine on the IO dispatcher that awaits the API call and
 * switches to the main dispatcher before any listener callback. No network or a thrown exception
 * goes to errorHandler with a RetryInterface that repeats the same call, while a non-successful
 * HTTP response goes to onFailure without one.
 */
package com.quatetia.grocery.ui.changepassword

import com.cp67.utils.RetryInterface
import com.quatetia.grocery.R
import com.quatetia.grocery.api.ApiClient
import com.quatetia.grocery.base.BaseListener
import com.quatetia.grocery.base.BaseViewModelImpl
import com.quatetia.grocery.data.UserResponse
import com.quatetia.grocery.util.Constants

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class ChangePasswordViewModelImpl : BaseViewModelImpl() {
    fun changePassword(
        listener: OnClientListener,
        currentPass: String,
        newPass: String,
        cPass: String
    ) {
        // Captures all four arguments, so a retry re-sends exactly the same request through the
        // full network check again.
        val retry = object : RetryInterface {
            override fun onRetry() {
                changePassword(listener, currentPass, newPass, cPass)
            }
        }
        if(Constants.isNetworkAvailable()){
            job = CoroutineScope(Dispatchers.IO).launch {
                try {
                    val response = ApiClient.getInstance().changePasswordAsync(currentPass, newPass, cPass).await()
                    withContext(Dispatchers.Main) {
                        if (response.isSuccessful) {
                            // A successful response whose body is null triggers no callback at
                            // all.
                            response.body()?.let {
                                listener.onSuccess(it)
                                Timber.d("---->>>> CHANGE PASSWORD API RESPONSE $it")
                            }
                        } else {
                            listener.onFailure(Constants.context.getString(R.string.error_in_api))
                        }
                    }
                } catch (e: Exception) {
                    Timber.d("----->>>> EXCEPTION CHANGE PASSWORD -> ${e.message}")
                    withContext(Dispatchers.Main) {
                        listener.errorHandler(Constants.context.getString(R.string.error_in_api), retry)
                    }
                }
            }
        } else{
            // When offline, no coroutine starts and errorHandler runs on the calling thread.
            listener.errorHandler(Constants.context.getString(R.string.error_internet),retry)
        }
    }

    interface OnClientListener : BaseListener {
        fun onSuccess(userResponse: UserResponse)
    }
}
