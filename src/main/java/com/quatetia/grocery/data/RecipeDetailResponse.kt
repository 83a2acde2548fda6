package com.quatetia.grocery.data

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Envelope of the recipe detail answer. Data is Parcelable because the steps screen receives it
 * as the "recipeData" argument.
 */
data class RecipeDetailResponse(
    @SerializedName("data")
    val data: Data?,
    @SerializedName("status")
    val status: Status
) {

    /**
     * Gson fills these fields by reflection, so a key missing from the JSON still leaves null in
     * them despite the non-null Kotlin types.
     */
    @Parcelize
    data class Data(
        @SerializedName("id")
        val id: Int,
        @SerializedName("name")
        val name: String,
        @SerializedName("recipe_icon")
        val recipeIcon: String,
        @SerializedName("preparation_time")
        val preparationTime: String,
        @SerializedName("cook_time")
        val cookTime: String,
        @SerializedName("number_of_serving")
        val numberOfServing: Int,
        @SerializedName("recipe_items")
        val recipeItems: List<RecipeItem>,
        @SerializedName("steps")
        val steps: List<Step>
    ) : Parcelable

    /**
     * quantity is text such as "2" or "1/2". isSelected is a local UI flag, not part of the JSON.
     */
    @Parcelize
    data class RecipeItem(
        @SerializedName("name")
        val name: String,
        @SerializedName("quantity")
        val quantity: String,
        @SerializedName("measurement_unit_name")
        val measurementUnitName: String,
        @SerializedName("category")
        val category: String,
        var isSelected: Boolean = false
    ) : Parcelable

    /**
     * Each step arrives as an object with a single "step" key, so the list holds these wrappers
     * rather than plain strings.
     */
    @Parcelize
    data class Step(
        @SerializedName("step")
        val step: String
    ) : Parcelable
}
