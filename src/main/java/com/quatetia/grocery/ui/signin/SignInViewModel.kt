/*
 * Holds sign-in screen state in LiveData that the UI reads through browseState. Each sign-in sets
 * Loading and hands the request to the service with this view model as listener. The listener
 * callbacks then replace the state with a Render of Success, Retry or Failure.
 */
package com.quatetia.grocery.ui.signin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cp67.utils.RetryInterface
import com.quatetia.grocery.base.ScreenState
import com.quatetia.grocery.data.UserResponse

class SignInViewModel(private val signInViewModelService: SignInViewModelImpl) : ViewModel(), SignInViewModelImpl.OnClientListener {

    private val signInState = MutableLiveData<ScreenState<SignInState>>()
    val browseState: LiveData<ScreenState<SignInState>> get() = signInState

    fun userSignIn(email: String, password: String = "", uid: String = "", provider: String = "", name: String = "", token: String = "", fcmToken: String = "", deviceType: String = "") {
        // Set first because, when offline, the service calls errorHandler at once, so Retry
        // overwrites Loading and not the reverse.
        signInState.value = ScreenState.Loading
        signInViewModelService.userSignIn(this, email, password, uid, provider, name, token, fcmToken, deviceType)
    }
    /**
     * Maps socialId to uid, type to provider, username to name and fcmId to fcmToken, with
     * password left empty.
     */
    fun userSignIn(email: String, socialId: String, type: String, username: String, token: String, fcmId: String, deviceType: String) = userSignIn(email, "", socialId, type, username, token, fcmId, deviceType)

    override fun onSuccess(response: UserResponse) {
        signInState.value = ScreenState.Render(SignInState.Success(response))
    }

    /**
     * Running the retry calls the service directly, so the state stays Retry until the next
     * callback.
     */
    override fun errorHandler(message: String, retry: RetryInterface) {
        signInState.value = ScreenState.Render(SignInState.Retry(message, retry))
    }

    override fun onFailure(message: String) {
        signInState.value = ScreenState.Render(SignInState.Failure(message))
    }

    class SignInViewModelFactory(private val signInViewModelService: SignInViewModelImpl) : ViewModelProvider.NewInstanceFactory() {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return SignInViewModel(signInViewModelService) as T
        }
    }
}
