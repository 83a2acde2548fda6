/*
 * Sends a sign-in request and reports the outcome to a listener. Offline, it reports the internet
 * error with a retry right away on the calling thread. Online, it runs the request in an IO
 * coroutine handed to setJob, awaits the response, and switches to the main thread before any
 * listener call.
 */
package com.quatetia.grocery.ui.signin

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

class SignInViewModelImpl : BaseViewModelImpl() {

    interface OnClientListener : BaseListener {
        fun onSuccess(response: UserResponse)
    }

    fun userSignIn(listener: OnClientListener, email: String, password: String, uid: String, provider: String, name: String, token: String, fcmToken: String, osType: String) {
        // Captures every argument, so a retry repeats both the network check and the request
        // unchanged.
        val retry = object : RetryInterface {
            override fun onRetry() {
                userSignIn(listener, email, password, uid, provider, name, token, fcmToken, osType)
            }
        }
        when {
            Constants.isNetworkAvailable() -> {
                setJob(CoroutineScope(Dispatchers.IO).launch {
                    try {
                        val response = ApiClient.getInstance().userSignInAsync(email, password, uid, provider, name, token, fcmToken, osType).await()
                        // Listener callbacks set LiveData values, so they run on Main.
                        withContext(Dispatchers.Main) {
                            if (response.isSuccessful) {
                                // A successful status with a null body calls no listener method.
                                response.body()?.let {
                                    listener.onSuccess(it)
                                    Timber.d("---->>>> SOCIAL API RESPONSE $it")
                                }
                            } else {
                                // A non-successful HTTP status reports the API error message and
                                // is given no retry.
                                listener.onFailure((Constants.context.getString(R.string.error_in_api)))
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        // Reached by a failed request or await, and also by anything thrown in the
                        // Main block above, such as from onSuccess. Unlike a non-successful
                        // status, this path gives a retry.
                        Timber.d("----->>>> EXCEPTION SIGN IN -> ${e.message}")
                        withContext(Dispatchers.Main) {
                            listener.errorHandler(Constants.context.getString(R.string.error_in_api), retry)
                        }
                    }
                })
            }
            else -> listener.errorHandler(Constants.context.getString(R.string.error_internet), retry)
        }
    }
}
