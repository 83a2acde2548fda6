package com.quatetia.grocery.data

import com.google.gson.annotations.SerializedName

/**
 * One row of the paged recipe list; a data class because the paging diff compares contents.
 */
data class Recipe(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("recipe_icon")
    val recipeIcon: String?
)
