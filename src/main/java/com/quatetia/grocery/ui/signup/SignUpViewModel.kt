/*
 * Drives the sign-up screen by publishing states through LiveData. signUp first emits Loading,
 * then passes this view model to the service as the listener. The service's callbacks wrap each
 * outcome in ScreenState.Render, so observers of browseState see Loading followed by one rendered
 * result. The nested factory builds the view model around a supplied service.
 */
package com.quatetia.grocery.ui.signup

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.cp67.utils.RetryInterface
import com.quatetia.grocery.base.ScreenState
import com.quatetia.grocery.data.UserResponse

class SignUpViewModel(
    private val signUpService: SignUpViewModelImpl
) : ViewModel(), SignUpViewModelImpl.OnClientListener {
    private val signUpState = MutableLiveData<ScreenState<SignUpState>>()

    val browseState: LiveData<ScreenState<SignUpState>>
        get() = signUpState

    fun signUp(
        email: String,
        password: String,
        name: String
    ) {
        // This is set before the service call because, with no network, the service reports its
        // error synchronously. That error must replace Loading rather than be replaced by it.
        signUpState.value = ScreenState.Loading
        signUpService.userSignUp(
            this,
            email,
            password,
            name
        )
    }


    override fun onSuccess(response: UserResponse) {
        signUpState.value = ScreenState.Render(SignUpState.Success(response))
    }

    override fun errorHandler(
        message: String,
        retry: RetryInterface
    ) {
        signUpState.value = ScreenState.Render(SignUpState.Retry(message, retry))
    }

    override fun onFailure(message: String) {
        signUpState.value = ScreenState.Render(SignUpState.Failure(message))
    }


    class SignUpViewModelFactory(private val signUpService: SignUpViewModelImpl) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return SignUpViewModel(signUpService) as T
        }
    }
}
