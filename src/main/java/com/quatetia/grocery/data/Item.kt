/*
 * Describes one item parsed from JSON, whose category and selection state callers may change after
 * parsing.
 */
package com.quatetia.grocery.data

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Item(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("category")
    var category: String = "",
    @SerializedName("measurement_unit")
    val measurementUnit: String = "",
    @SerializedName("name")
    val name: String = "",
    var isSelected: Boolean =false,
    var desctiption: String? =""
): Parcelable
