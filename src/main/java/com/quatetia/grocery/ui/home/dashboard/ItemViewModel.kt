/*
 * Passes item and subscription requests to ItemViewModelImpl with this view model as listener, and
 * each callback publishes its result, wrapped in ScreenState.Render, to one LiveData read through
 * browseState.
 */
package com.quatetia.grocery.ui.home.dashboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cp67.utils.RetryInterface
import com.quatetia.grocery.base.ScreenState
import com.quatetia.grocery.data.ItemDataResponse
import com.quatetia.grocery.data.UserSubscriptionResponse

class ItemViewModel(private val itemViewModelService: ItemViewModelImpl) : ViewModel(),
    ItemViewModelImpl.OnClientListener {
    /**
     * Written only here; other code sees it through the read-only browseState.
     */
    private val itemState = MutableLiveData<ScreenState<ItemState>>()
    val browseState: LiveData<ScreenState<ItemState>>
        get() = itemState

    /**
     * Unlike getItemData, posts no Loading state, so observers keep the previous value until a
     * callback arrives.
     */
    fun getSubscription() {
        itemViewModelService.getSubscription(this)
    }

    fun getItemData() {
        itemState.value = ScreenState.Loading
        itemViewModelService.getItemData(this)
    }

    /**
     * Callbacks set value directly, which LiveData permits only on the main thread.
     */
    override fun onSubscriptionSuccess(response: UserSubscriptionResponse) {
        itemState.value = ScreenState.Render(ItemState.SubscriptionSuccess(response))
    }

    override fun onSuccess(response: ItemDataResponse) {
        itemState.value = ScreenState.Render(ItemState.Success(response))
    }

    override fun errorHandler(message: String, retry: RetryInterface) {
        itemState.value = ScreenState.Render(ItemState.Retry(message, retry))
    }

    override fun onFailure(message: String) {
        itemState.value = ScreenState.Render(ItemState.Failure(message))
    }

    class ItemViewModelFactory(private val itemViewModelService: ItemViewModelImpl) :
        ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Ignores modelClass and builds an ItemViewModel, so the cast holds only when that
            // class is requested.
            return ItemViewModel(itemViewModelService) as T
        }
    }
}
