package com.quatetia.grocery.data

import com.google.gson.annotations.SerializedName

/**
 * Envelope of the recipe list answer: one page of recipes in data, plus the call's Status.
 */
data class RecipeResponse(
    @SerializedName("data")
    val data: Data,
    @SerializedName("status")
    val status: Status
)
