/*
 * Performs the sign-up network call and reports its outcome to a listener. Each call builds a
 * retry object that repeats the same call with the same arguments. It then either reports the
 * no-network error at once, or launches an IO coroutine that awaits the API response and switches
 * to Main before invoking any callback.
 */
package com.quatetia.grocery.ui.signup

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

class SignUpViewModelImpl : BaseViewModelImpl() {

    interface OnClientListener : BaseListener {
        fun onSuccess(response: UserResponse)
    }

    fun userSignUp(
        listener: OnClientListener,
        email: String,
        password: String,
        name: String
    ) {
        val retry = object : RetryInterface {
            override fun onRetry() {
                userSignUp(listener, email, password, name)
            }

        }
        if (Constants.isNetworkAvailable()) {
            setJob(CoroutineScope(Dispatchers.IO).launch {
                try {
                    val response = ApiClient.getInstance().userSignUpAsync(name, email, password).await()

                    withContext(Dispatchers.Main) {
                        // A status code accepted by Constants.isSuccess passes the whole body to
                        // onSuccess; otherwise only the first status message is reported as a
                        // failure.
                        if (Constants.isSuccess(response.body()?.status!!.code)) {
                            response.body()?.let { listener.onSuccess(it) }
                        } else {
                            listener.onFailure(response.body()!!.status.message[0])
                        }
                    }
                } catch (e: Exception) {
                    // Any exception thrown by the request or by the response handling above ends
                    // up here and is shown as the internet error with the retry hook, never as a
                    // plain failure.
                    Timber.d("----->>>> EXCEPTION SIGN UP -> " + e.message)
                    withContext(Dispatchers.Main) {
                        listener.errorHandler(Constants.context.getString(R.string.error_internet), retry)
                    }

                }
            })
        } else {
            listener.errorHandler(Constants.context.getString(R.string.error_internet), retry)

        }
    }
}
