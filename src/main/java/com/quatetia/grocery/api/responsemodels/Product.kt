package com.quatetia.grocery.api.responsemodels

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * One product of the barcode look-up answer; Parcelable because it is handed to the barcode item
 * screen as the "barcode" extra.
 */
@Parcelize
data class Product(
    @SerializedName("product_name")
    val productName: String?,
    @SerializedName("category")
    val category: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("images")
    val images: List<String>?
) : Parcelable
