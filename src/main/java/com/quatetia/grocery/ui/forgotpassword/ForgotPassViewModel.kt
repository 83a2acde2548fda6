/*
 * Turns a forgot-password request into LiveData screen states. forgotPassword posts Loading and
 * hands the email to the service, with itself as the listener, and each listener callback then
 * replaces that value with one Render result.
 */
package com.quatetia.grocery.ui.forgotpassword

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.cp67.utils.RetryInterface
import com.quatetia.grocery.base.ScreenState

class ForgotPassViewModel(private val forgotPassService: ForgotPassViewModelImpl) : ViewModel(),
    ForgotPassViewModelImpl.OnClientsListener {
    private val forgotPassState = MutableLiveData<ScreenState<ForgotPassState>>()
    val browseState: LiveData<ScreenState<ForgotPassState>>
        get() = forgotPassState

    fun forgotPassword(email: String) {
        // Loading is set before the request starts, so the observer shows progress until a
        // callback overwrites it.
        forgotPassState.value = ScreenState.Loading
        forgotPassService.forgotPassword(email, this)
    }

    /**
     * Setting value directly only works on the main thread, and the service calls these callbacks
     * either inside Dispatchers.Main or on the thread that called forgotPassword.
     */
    override fun onSuccess(message: String) {
        forgotPassState.value = ScreenState.Render(ForgotPassState.Success(message))
    }

    /**
     * A retryable error keeps the service's RetryInterface so the screen can run the same request
     * again.
     */
    override fun errorHandler(message: String, retry: RetryInterface) {
        forgotPassState.value = ScreenState.Render(ForgotPassState.Retry(message, retry))
    }

    override fun onFailure(message: String) {
        forgotPassState.value = ScreenState.Render(ForgotPassState.Failure(message))
    }

    class ForgotPassViewModelFactory(private val forgotPassService: ForgotPassViewModelImpl) :
        ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Returns a ForgotPassViewModel for any requested class, built on the service given to
            // the factory.
            return ForgotPassViewModel(forgotPassService) as T
        }
    }
}
