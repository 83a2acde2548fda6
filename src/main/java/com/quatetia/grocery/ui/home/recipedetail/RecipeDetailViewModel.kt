/*
 * Fetches one recipe's details through a service object and publishes the outcome as live screen
 * state. A request first sets Loading. The service then answers through this view model's listener
 * callbacks, and each callback replaces the state with a rendered success, retry or failure. The
 * factory supplies the service, since the view model has no empty constructor.
 */
package com.quatetia.grocery.ui.home.recipedetail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cp67.utils.RetryInterface
import com.quatetia.grocery.base.ScreenState
import com.quatetia.grocery.data.RecipeDetailResponse

class RecipeDetailViewModel(
    private val recipeDetailService: RecipeDetailViewModelImpl
) : ViewModel(), RecipeDetailViewModelImpl.OnClientsListener {
    private val recipeDetailState : MutableLiveData<ScreenState<RecipeDetailState>> = MutableLiveData<ScreenState<RecipeDetailState>>()

    /**
     * A read-only view, so only this class changes the state.
     */
    val browseState: LiveData<ScreenState<RecipeDetailState>> get() {
        return recipeDetailState
    }

    fun getRecipeDetail(id:Int){
        recipeDetailState.value = ScreenState.Loading
        recipeDetailService.getRecipeDetail(this, id)
    }

    /**
     * These callbacks assign value, which LiveData allows only on the main thread, so the service
     * must call them there.
     */
    override fun onSuccess(recipeDetailResponse: RecipeDetailResponse) {
        recipeDetailState.value = ScreenState.Render(RecipeDetailState.Success(recipeDetailResponse))

    }

    override fun errorHandler(message: String, retry: RetryInterface) {
        recipeDetailState.value = ScreenState.Render(RecipeDetailState.Retry(message, retry))
    }

    override fun onFailure(message: String) {
        recipeDetailState.value = ScreenState.Render(RecipeDetailState.Failure(message))

    }

    class RecipeDetailViewModelFactory(
        private val recipeDetailService: RecipeDetailViewModelImpl
    ) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return RecipeDetailViewModel(recipeDetailService) as T
        }
    }

}
