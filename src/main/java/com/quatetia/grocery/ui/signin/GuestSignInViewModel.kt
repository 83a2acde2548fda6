/*
 * Drives the guest sign-in screen state: guestSignIn publishes Loading, then passes this view
 * model as the listener to the service, whose callbacks replace the state with a Render of
 * Success, Retry or Failure. Observers read browseState, a read-only view of the same LiveData.
 * The nested factory builds the view model with the service injected.
 */
package com.quatetia.grocery.ui.signin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cp67.utils.RetryInterface
import com.quatetia.grocery.base.ScreenState
import com.quatetia.grocery.data.UserResponse

class GuestSignInViewModel(private val guestLoginViewModelService: GuestSignInViewModelImpl)
    : ViewModel(), GuestSignInViewModelImpl.OnClientsListener {

    private val guestSignInState = MutableLiveData<ScreenState<SignInState>>()

    val browseState: LiveData<ScreenState<SignInState>>
        get() = guestSignInState

    fun guestSignIn(fcm_token: String = "", devise_token: String) {
        // Loading is set before the call because the offline path answers synchronously through
        // errorHandler and overwrites it at once.
        guestSignInState.value = ScreenState.Loading
        this.guestLoginViewModelService.guestSignIn(this, fcm_token, devise_token)
    }

    /*
     * SignIn Request Callbacks
     */
    override fun onSuccess(userResponse: UserResponse) {
        guestSignInState.value = ScreenState.Render(SignInState.Success(userResponse))
    }

    override fun errorHandler(message: String, retry: RetryInterface) {
        // Retry keeps the service's RetryInterface so the UI can rerun the same request.
        guestSignInState.value = ScreenState.Render(SignInState.Retry(message, retry))
    }

    override fun onFailure(message: String) {
        guestSignInState.value = ScreenState.Render(SignInState.Failure(message))
    }

    class GuestSignInViewModelFactory(private val guestSignInService: GuestSignInViewModelImpl): ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return GuestSignInViewModel(guestSignInService) as T
        }
    }
}
