/*
 * Describes a named unit with an integer id, which Gson can read from JSON and which Android
 * components can pass to each other as a Parcelable.
 */
package com.quatetia.grocery.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Unit(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Unit> = object : Parcelable.Creator<Unit> {
            // Reads the fields in the same order writeToParcel writes them, id first and then
            // name; changing the order on either side breaks the round trip.
            override fun createFromParcel(parcel: Parcel) = Unit(
                parcel.readInt(),
                parcel.readString()!!
            )

            override fun newArray(size: Int) = arrayOfNulls<Unit>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
    }
}
