/*
 * Holds one item in a category group: its title, price, quantity, flags, note, store and unit. It
 * writes itself field by field into a Parcel, so ListDetailItemModel can nest it inside its own
 * parcel. createFromParcel reads the fields back in the same order, so both methods must change
 * together.
 */
package com.quatetia.grocery.room.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * itemTitle has no default and is always required. price is a Float here, not a Double.
 */
data class ListDetailSubItemModel(
    var itemTitle: String,
    var isFav: Boolean = false,
    var price: Float = 0f,
    var quantity: Int = 0,
    var isPurchased: Boolean = false,
    var itemNote: String = "",
    var assignedStore: String = "",
    var unit: String = "",
    var showSelection: Boolean = false,
    var isChecked: Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(itemTitle)
        // Booleans are written as 1 or 0 and read back as true when non-zero.
        parcel.writeInt(if (isFav) 1 else 0)
        // A value written with writeFloat must be read with readFloat in the same position, or the
        // following fields are read from the wrong place.
        parcel.writeFloat(price)
        parcel.writeInt(quantity)
        parcel.writeInt(if (isPurchased) 1 else 0)
        parcel.writeString(itemNote)
        parcel.writeString(assignedStore)
        parcel.writeString(unit)
        parcel.writeInt(if (showSelection) 1 else 0)
        parcel.writeInt(if (isChecked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ListDetailSubItemModel> {
        override fun createFromParcel(parcel: Parcel): ListDetailSubItemModel {
            // Argument order is title, isFav, price, quantity, isPurchased, note, store, unit,
            // showSelection, isChecked.
            return ListDetailSubItemModel(
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readFloat(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        /**
         * Android uses this to build typed arrays of this Parcelable.
         */
        override fun newArray(size: Int): Array<ListDetailSubItemModel?> {
            return arrayOfNulls(size)
        }
    }
}
