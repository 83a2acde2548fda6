/*
 * Loads recipes page by page for the Paging library. Each load asks the service for one numbered
 * page and turns the response into a page with neighbouring keys. Anything that throws, including
 * a missing body, becomes an error result.
 */
package com.quatetia.grocery.ui.home.recipe

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.quatetia.grocery.api.GroceryAppService
import com.quatetia.grocery.data.Recipe

class RecipePagingSource(
    private val apiService: GroceryAppService,
    private val orderBy: String,
    private val search: String,
    private val perPage: Int
) : PagingSource<Int, Recipe>() {

    override suspend fun load(
        params: LoadParams<Int>
    ): LoadResult<Int, Recipe> {
        return try {
            // Pages are numbered from 1, and the first load arrives with no key.
            val position = params.key ?: 1
            val response = apiService.getAllRecipesAsync(orderBy, search,perPage,position).await()
            val recipeList = response.body()!!.data.recipes

            LoadResult.Page(
                data = recipeList,
                prevKey = if (position == 1) null else position - 1,
                nextKey = response.body()!!.data.let { if (it.page < it.totalPage) it.page + 1 else null }
            )
        } catch (e: Exception) {
            LoadResult.Error<Int, Recipe>(e)
        }
    }

    /**
     * Returning null makes every refresh start again from page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, Recipe>): Int? = null
}
