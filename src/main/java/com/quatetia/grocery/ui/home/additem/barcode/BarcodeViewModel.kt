/*
 * Runs a barcode lookup through BarcodeViewModelImpl and publishes its progress as LiveData.
 * getBarcodeData first posts Loading and then passes itself as the listener. The service's
 * onSuccess, onFailure or errorHandler callback later replaces Loading with a rendered
 * BarcodeState. The callbacks set value directly, which LiveData allows only on the main thread.
 */
package com.quatetia.grocery.ui.home.additem.barcode

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.cp67.utils.RetryInterface
import com.quatetia.grocery.api.responsemodels.Product
import com.quatetia.grocery.base.ScreenState

class BarcodeViewModel(private val barcodeViewModelService: BarcodeViewModelImpl) : ViewModel(),
    BarcodeViewModelImpl.OnClientsListener {

    private val barcodeState = MutableLiveData<ScreenState<BarcodeState>>()

    val browseState: LiveData<ScreenState<BarcodeState>>
        get() = barcodeState

    override fun onSuccess(products: List<Product>) {
        barcodeState.value = ScreenState.Render(BarcodeState.Success(products))
    }

    fun getBarcodeData(barcode: Long) {
        barcodeState.value = ScreenState.Loading
        barcodeViewModelService.getBarcodeData(barcode, this)

    }

    override fun errorHandler(message: String, retry: RetryInterface) {
        barcodeState.value = ScreenState.Render(BarcodeState.Retry(message, retry))
    }

    override fun onFailure(message: String) {
        barcodeState.value = ScreenState.Render(BarcodeState.Failure(message))
    }


    class BarcodeViewModelFactory(private val barcodeService: BarcodeViewModelImpl) :
        ViewModelProvider.NewInstanceFactory() {
        /**
         * Always builds a BarcodeViewModel with the given service, whatever class is asked for.
         * The unchecked cast holds only when modelClass is BarcodeViewModel.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {

            return BarcodeViewModel(barcodeService) as T

        }
    }
}
