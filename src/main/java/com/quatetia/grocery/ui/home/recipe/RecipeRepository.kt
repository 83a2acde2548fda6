/*
 * Builds a paged recipe flow. Whenever the pager needs a source, it creates one with the same
 * query settings, and its page size matches the per-page count sent to the service.
 */
package com.quatetia.grocery.ui.home.recipe

import androidx.paging.Pager
import androidx.paging.PagingConfig
import com.quatetia.grocery.api.ApiClient

class RecipeRepository {
    private val apiService = ApiClient.getInstance()

    fun getRecipes(search:String,orderBy:String,perPage:Int) = Pager(
        config = PagingConfig(
            pageSize = perPage,
            enablePlaceholders = false
        ),
        pagingSourceFactory = {
            RecipePagingSource(
                apiService,
                orderBy,
                search,
                perPage
            )
        }
    ).flow
}
