/*
 * Hands the repository's paged recipes to the UI, cached in the view model's scope so loaded pages
 * outlive configuration changes.
 */
package com.quatetia.grocery.ui.home.recipe

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.quatetia.grocery.data.Recipe
import kotlinx.coroutines.flow.Flow

class RecipeViewModel : ViewModel() {
    private val recipeRepository = RecipeRepository()

    fun getRecipes(search:String,orderBy:String,perPage:Int): Flow<PagingData<Recipe>> {
        // Each call creates a fresh pager and cache.
        return recipeRepository.getRecipes(search,orderBy,perPage).cachedIn(viewModelScope)
    }
}
