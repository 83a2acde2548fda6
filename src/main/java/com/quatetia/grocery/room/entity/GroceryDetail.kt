/*
 * Describes one grocery row that Room stores in grocery_detail_table, and lets that row travel
 * between Android components inside a Parcel. A Parcel is read back in the order it was written.
 * writeToParcel and CREATOR.createFromParcel must therefore handle the same fields, in the same
 * order, with the same encodings. If one side changes without the other, every later value is read
 * from the wrong place.
 */
package com.quatetia.grocery.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * Room assigns id on insert when it is null (autoGenerate). Three columns get explicit names
 * (is_fav, is_recent, dashboard_item_id), and the rest take their property names.
 */
@Entity(tableName = "grocery_detail_table")
class GroceryDetail(
    @PrimaryKey(autoGenerate = true) var id: Int? = null,
    var categoryName: String = "",
    var categoryIconUrl: String = "",
    var itemName: String = "",
    var itemNote: String = "",
    var assignedStore: String = "",
    var itemPrice: Double = 0.0,
    var itemQuantity: Int = 0,
    var itemUnit: String = "",
    var showSelection: Boolean = false,
    var isChecked: Boolean = false,
    var isHidden: Boolean = false,
    var isPurchase: Boolean = false,
    @ColumnInfo(name = "is_fav") var isFavourite: Boolean = false,
    var isShowCategory: Boolean = false,
    @ColumnInfo(name = "is_recent") var isRecent: Boolean = false,
    var addedAt: Date? = null,
    @ColumnInfo(name = "dashboard_item_id") var dashboardItemId: Int? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable ints are written as a presence flag followed by the value
        val id = this.id
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        // These strings are non-null properties, so the reader's readString()!! gets back a value
        // for each of them.
        parcel.writeString(categoryName)
        parcel.writeString(categoryIconUrl)
        parcel.writeString(itemName)
        parcel.writeString(itemNote)
        parcel.writeString(assignedStore)
        parcel.writeDouble(itemPrice)
        parcel.writeInt(itemQuantity)
        parcel.writeString(itemUnit)
        // Each Boolean is written as 1 or 0, and createFromParcel treats any non-zero value as
        // true.
        parcel.writeInt(if (showSelection) 1 else 0)
        parcel.writeInt(if (isChecked) 1 else 0)
        parcel.writeInt(if (isHidden) 1 else 0)
        parcel.writeInt(if (isPurchase) 1 else 0)
        parcel.writeInt(if (isFavourite) 1 else 0)
        parcel.writeInt(if (isShowCategory) 1 else 0)
        parcel.writeInt(if (isRecent) 1 else 0)
        // addedAt may be null. It is written as a Serializable and cast back to Date? on read.
        parcel.writeSerializable(addedAt)
        // This uses the same presence-flag scheme as id. For example, null writes only 0, while 7
        // writes 1 and then 7.
        val dashboardItemId = this.dashboardItemId
        if (dashboardItemId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(dashboardItemId)
        }
    }

    /**
     * Returns 0 because no file descriptors are carried in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GroceryDetail> {
        override fun createFromParcel(parcel: Parcel): GroceryDetail {
            // Arguments are positional and follow the write order. That order is the id flag and
            // value, five strings, price, quantity, unit, seven Booleans, the date, then the
            // dashboardItemId flag and value.
            return GroceryDetail(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readSerializable() as Date?,
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        /**
         * Android uses this to build typed arrays of this Parcelable.
         */
        override fun newArray(size: Int): Array<GroceryDetail?> {
            return arrayOfNulls(size)
        }
    }
}
