/*
 * Performs the guest sign-in request and reports its outcome through an OnClientsListener.
 * guestSignIn checks connectivity first; when online it launches the request on the IO dispatcher,
 * stores the Job in the inherited job field, and switches to the main thread before calling any
 * listener method. Offline state and exceptions go to errorHandler with a retry object, while a
 * non-successful HTTP response goes to onFailure.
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

class GuestSignInViewModelImpl : BaseViewModelImpl() {

    interface OnClientsListener : BaseListener {
        fun onSuccess(userResponse: UserResponse)
    }

    fun guestSignIn(listener: OnClientsListener, fcm_token: String, devise_token: String) {

        // Retrying re-invokes guestSignIn with the same listener and tokens, so each retry repeats
        // the connectivity check and launches a new request.
        val retry: RetryInterface = object : RetryInterface {
            override fun onRetry() {
                guestSignIn(listener, fcm_token, devise_token)
            }
        }

        if (Constants.isNetworkAvailable()) {
            job = CoroutineScope(Dispatchers.IO).launch {
                try {
                    val response = ApiClient.getInstance().guestSignInAsync(fcm_token, devise_token).await()
                    // Listener callbacks run on Main because the view model sets LiveData.value,
                    // which must happen on the main thread.
                    withContext(Dispatchers.Main) {
                        if (response.isSuccessful) {
                            // A successful response with a null body calls no listener, so the
                            // caller keeps its Loading state.
                            response.body()?.let {
                                listener.onSuccess(it)
                                Timber.d("---->>>> GUEST API RESPONSE $it")
                            }
                        } else {
                            listener.onFailure(Constants.context.getString(R.string.error_in_api))
                        }
                    }
                } catch (e: Exception) {
                    Timber.d("----->>>> EXCEPTION GUEST SIGN IN -> ${e.message}")
                    withContext(Dispatchers.Main) {
                        listener.errorHandler(Constants.context.getString(R.string.error_in_api), retry)
                    }
                }
            }
        } else {
            // The offline path runs on the caller's thread without starting a coroutine.
            listener.errorHandler(Constants.context.getString(R.string.error_internet), retry)
        }
    }
}
