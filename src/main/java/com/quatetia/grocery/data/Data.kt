/*
 * Holds one page of recipe results, together with the search value and paging counters that Gson
 * reads from the response.
 */
package com.quatetia.grocery.data

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("page")
    val page: Int,
    @SerializedName("per_page")
    val perPage: Int,
    @SerializedName("recipes")
    val recipes: List<Recipe>,
    @SerializedName("search_value")
    val searchValue: String,
    @SerializedName("total_count")
    val totalCount: Int,
    @SerializedName("total_page")
    val totalPage: Int
)
