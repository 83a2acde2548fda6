/*
 * Exposes the subscription upload's progress as LiveData for the upgrade screen.
 * addSubscriptionDetail posts Loading and hands this object as the listener to
 * UpgradeViewModelImpl. The listener callbacks then post a Render wrapping Success, Failure or
 * Retry. The callbacks set value directly, so they must arrive on the main thread, which
 * UpgradeViewModelImpl arranges.
 */
package com.quatetia.grocery.ui.home.upgrade

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.cp67.utils.RetryInterface
import com.quatetia.grocery.base.ScreenState
import com.quatetia.grocery.data.Subscription
import com.quatetia.grocery.data.UserSubscriptionResponse

class UpgradeViewModel(private val upgradeViewModelImpl: UpgradeViewModelImpl) :
    ViewModel(), UpgradeViewModelImpl.OnClientsListener {

    private val userSubscriptionState = MutableLiveData<ScreenState<UpgradeState>>()
    val browseState: LiveData<ScreenState<UpgradeState>> = userSubscriptionState

    fun addSubscriptionDetail(subscription: Subscription) {
        // Loading is set before the request starts, so observers see it ahead of any result,
        // including the no-network error that is reported synchronously.
        userSubscriptionState.value = ScreenState.Loading
        upgradeViewModelImpl.addSubscriptionDetail(this, subscription)
    }

    override fun errorHandler(message: String, retry: RetryInterface) {
        userSubscriptionState.value = ScreenState.Render(UpgradeState.Retry(message, retry))
    }

    override fun onFailure(message: String) {
        userSubscriptionState.value = ScreenState.Render(UpgradeState.Failure(message))
    }

    override fun onSuccess(userSubscriptionResponse: UserSubscriptionResponse) {
        userSubscriptionState.value = ScreenState.Render(UpgradeState.Success(userSubscriptionResponse))

    }

    /**
     * Returns an UpgradeViewModel whatever class is requested, so the unchecked cast holds only
     * when T is UpgradeViewModel.
     */
    class UpgradeViewModelFactory(private val upgradeViewModelImpl: UpgradeViewModelImpl) :
        ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {

            return UpgradeViewModel(
                upgradeViewModelImpl
            ) as T
        }
    }
}
