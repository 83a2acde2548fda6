/*
 * Pairs one dashboard row with its grocery rows as Room loads them, and makes the pair parcelable
 * so it can be written to and rebuilt from an Android Parcel.
 */
package com.quatetia.grocery.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Embedded
import androidx.room.Relation

data class DashboardAndGroceryDetail(
        @Embedded
        var dashboardItem: DashboardItem? = null,

        @Relation(
                parentColumn = "id",
                entityColumn = "dashboard_item_id"
        )
        var groceryDetailList: List<GroceryDetail>? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * A presence flag comes before each field: 0 for null and 1 otherwise. The list also writes
     * its size, so a two-item list writes 1, 2, item, item.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (dashboardItem == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            dashboardItem?.writeToParcel(out, flags)
        }
        if (groceryDetailList == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(groceryDetailList?.size ?: 0)
            groceryDetailList?.forEach {
                it.writeToParcel(out, flags)
            }
        }

    }

    companion object CREATOR : Parcelable.Creator<DashboardAndGroceryDetail> {
        override fun createFromParcel(parcel: Parcel): DashboardAndGroceryDetail {


            // Kotlin evaluates the arguments left to right, so flags, count and items are read in
            // the same order writeToParcel wrote them. Reading them out of order would misalign
            // every later value.
            return DashboardAndGroceryDetail(
                    if (parcel.readInt() == 0) null else DashboardItem.createFromParcel(parcel),
                    if (parcel.readInt() == 0) {
                         null
                    } else {
                        val list = arrayListOf<GroceryDetail>()
                        repeat(parcel.readInt()) {
                            list.add(GroceryDetail.createFromParcel(parcel))
                        }
                         list
                    }
            )


        }

        override fun newArray(size: Int): Array<DashboardAndGroceryDetail?> {
            return arrayOfNulls(size)
        }
    }
}
