/*
 * Bridges the fragment and ChangePasswordViewModelImpl by acting as that service's listener.
 * changePassword posts Loading and then starts the request. Each callback posts a Render state
 * wrapping the matching ChangePasswordState into the single LiveData the fragment observes.
 */
package com.quatetia.grocery.ui.changepassword

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cp67.utils.RetryInterface
import com.quatetia.grocery.base.ScreenState
import com.quatetia.grocery.data.UserResponse

class ChangePasswordViewModel(private val changePassService: ChangePasswordViewModelImpl) : ViewModel(),
    ChangePasswordViewModelImpl.OnClientListener {

    private val state = MutableLiveData<ScreenState<ChangePasswordState>>()

    /**
     * Exposed as read-only LiveData so that only this class can post states.
     */
    fun getBrowseState(): LiveData<ScreenState<ChangePasswordState>> = state

    fun changePassword(currentPass: String, newPass: String, cPass: String) {
        // Loading is posted before the request starts so the spinner appears first. Assigning
        // value must happen on the main thread, which also holds for the callbacks below.
        state.value = ScreenState.Loading
        changePassService.changePassword(this, currentPass, newPass, cPass)
    }

    override fun onSuccess(userResponse: UserResponse) {
        state.value = ScreenState.Render(ChangePasswordState.Success(userResponse))
    }

    override fun errorHandler(message: String, retry: RetryInterface) {
        state.value = ScreenState.Render(ChangePasswordState.Retry(message, retry))
    }

    override fun onFailure(message: String) {
        state.value = ScreenState.Render(ChangePasswordState.Failure(message))
    }

    /* Injected Dependency */
    class ChangePassViewModelFactory(private val changePassService: ChangePasswordViewModelImpl) :
        ViewModelProvider.NewInstanceFactory() {
        /**
         * Ignores modelClass and always builds ChangePasswordViewModel with the injected service,
         * through an unchecked cast to T.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ChangePasswordViewModel(changePassService) as T
        }
    }
}
