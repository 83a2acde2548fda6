package com.quatetia.grocery.data

import com.google.gson.annotations.SerializedName

/**
 * Status part of every server answer: code 200 means success, otherwise message[0] is the reason.
 */
data class Status(
    @SerializedName("code") val code: Int = 0,
    @SerializedName("message") val message: List<String> = ArrayList()
)
