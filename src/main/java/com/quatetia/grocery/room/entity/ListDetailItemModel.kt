/*
 * Groups sub-items under one category name and writes the group into a Parcel. It writes the
 * category, then a count, then each sub-item record in turn. createFromParcel reads the count
 * first to know how many records to rebuild through ListDetailSubItemModel.CREATOR.
 */
package com.quatetia.grocery.room.entity

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

data class ListDetailItemModel(
    var category: String,
    val subItemList: ArrayList<ListDetailSubItemModel>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(category)
        // The size prefix tells the reader exactly how many records follow. An empty list writes 0
        // and reads back as an empty list.
        parcel.writeInt(subItemList.size)
        subItemList.forEach { it.writeToParcel(parcel, flags) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ListDetailItemModel> {
        override fun createFromParcel(parcel: Parcel): ListDetailItemModel {
            val category = parcel.readString()!!
            val size = parcel.readInt()
            // The list is pre-sized to the count read from the parcel.
            val list = ArrayList<ListDetailSubItemModel>(size)
            for (i in 0 until size) {
                list.add(ListDetailSubItemModel.CREATOR.createFromParcel(parcel))
            }
            return ListDetailItemModel(category, list)
        }

        override fun newArray(size: Int): Array<ListDetailItemModel?> {
            return arrayOfNulls(size)
        }
    }
}
