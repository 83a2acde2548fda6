/*
 * Outcomes of a recipe detail request: loaded data, an error message with a retry action, or a
 * final failure message.
 */
package com.quatetia.grocery.ui.home.recipedetail

import com.cp67.utils.RetryInterface
import com.quatetia.grocery.data.RecipeDetailResponse

sealed class RecipeDetailState {
    class Success(val response: RecipeDetailResponse) : RecipeDetailState()

    class Retry(val errorRetry: String, var retry: RetryInterface) : RecipeDetailState()

    class Failure(val error:String):RecipeDetailState()
}
