/*
 * Describes one category parsed from JSON, along with a selection flag that callers can change.
 */
package com.quatetia.grocery.data

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Category(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("default_icon")
    val defaultIcon: String = "",
    @SerializedName("icon_id")
    val iconId: Int = 0,
    var isSelected : Boolean = false
): Parcelable
