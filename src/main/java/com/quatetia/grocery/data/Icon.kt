/*
 * Pairs an icon id with its icon string, parsed by Gson, as a Parcelable.
 */
package com.quatetia.grocery.data

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Icon(
    @SerializedName("id")
    val id: Int,
    @SerializedName("icon")
    val icon: String
): Parcelable
