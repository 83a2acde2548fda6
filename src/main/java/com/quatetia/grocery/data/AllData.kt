/*
 * Groups the categories, icons, items and units that Gson reads from one JSON object into a single
 * value that can be passed as a Parcelable.
 */
package com.quatetia.grocery.data

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Every property has a default, so Kotlin also gives this class a no-argument constructor.
 */
@Parcelize
data class AllData(
    @SerializedName("categories")
    val categories: List<Category> = ArrayList(),
    @SerializedName("icons")
    val icons: List<Icon> = ArrayList(),
    @SerializedName("items")
    val items: List<Item> = ArrayList(),
    @SerializedName("units")
    val units: List<Unit> = ArrayList()
) : Parcelable
