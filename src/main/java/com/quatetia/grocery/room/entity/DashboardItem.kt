/*
 * Stores one grocery-list entry on the dashboard as a Room row and hand-codes its Parcelable form
 * so it can be passed between Android components. writeToParcel and createFromParcel read and
 * write the same fields positionally, so the two must stay in matching order and use matching
 * encodings.
 */
package com.quatetia.grocery.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.quatetia.grocery.R
import com.quatetia.grocery.util.Constants.context

/**
 * Default sort-order values are resolved from string resources at construction time, so creating
 * an instance requires Constants.context to be set.
 * groceryDetail is not stored: DashboardAndGroceryDetail loads the items through its @Relation.
 */
@Entity(tableName = "dashboard_table")
data class DashboardItem(

    @PrimaryKey(autoGenerate = true) var id: Int? = null,
    var title: String = "",
    var itemCount: Int = 0,
    var userBudget: Double = 0.0,
    var isSelected: Boolean = false,
    var showCheckbox : Boolean = false,
    var defaultCategory: String = "None",
    var categorySortOrder: String = context.getString(R.string.ascending),
    var itemsSortOrder: String = context.getString(R.string.ascending),
    var defaultStore: String = "None",
    var showStoreNameInList: Boolean = true,
    var isFavourite: Boolean = false,
    var isRecent: Boolean = false,
    @Ignore var groceryDetail: List<GroceryDetail>? = null

) : Parcelable {
    /**
     * Ignores the receiver's own fields and builds a fresh default item. Positions 0, 1 and 2 get
     * the grocery-list, favorites and recently-added titles, and any other position keeps the
     * default title.
     */
    fun addDefaultItems(position: Int): DashboardItem {
        return DashboardItem().apply {
            when (position) {
                0 -> title = context.getString(R.string.my_grocery_list)
                1 -> title = context.getString(R.string.favorites)
                2 -> title = context.getString(R.string.recently_added)
            }
        }
    }

    /**
     * Field order here must match the constructor-argument order in createFromParcel exactly,
     * because the parcel carries no field names.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // Nullable fields are preceded by a presence flag
            val id = this@DashboardItem.id
            // For example, an id of 7 writes 1 then 7, while a null id writes only 0.
            if (id == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(id)
            }
            writeString(title)
            writeInt(itemCount)
            writeDouble(userBudget)
            // Booleans are written as 1 or 0, and the reader treats any non-zero value as true.
            writeInt(if (isSelected) 1 else 0)
            writeInt(if (showCheckbox) 1 else 0)
            writeString(defaultCategory)
            writeString(categorySortOrder)
            writeString(itemsSortOrder)
            writeString(defaultStore)
            writeInt(if (showStoreNameInList) 1 else 0)
            writeInt(if (isFavourite) 1 else 0)
            writeInt(if (isRecent) 1 else 0)

            // A list of two details writes 1, then 2, then each detail's own fields. The reader
            // rebuilds them with GroceryDetail.CREATOR, so that class's reader and writer must
            // agree.
            val groceryDetail = this@DashboardItem.groceryDetail
            if (groceryDetail == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(groceryDetail.size)
                groceryDetail.forEach { it.writeToParcel(this, flags) }
            }
        }
    }

    /**
     * Returning 0 declares that the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DashboardItem> {
        /**
         * Kotlin evaluates these arguments left to right, so each read takes the next value in
         * writer order.
         */
        override fun createFromParcel(parcel: Parcel): DashboardItem {
            return DashboardItem(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readDouble(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt().let { size ->
                    ArrayList<GroceryDetail>(size).apply {
                        // Exactly size entries are read, so a size of 0 gives an empty list rather
                        // than null.
                        for (i in 0 until size) {
                            add(GroceryDetail.CREATOR.createFromParcel(parcel))
                        }
                    }
                }
            )
        }

        /**
         * Used by the framework to allocate arrays of this type when unparcelling.
         */
        override fun newArray(size: Int): Array<DashboardItem?> {
            return arrayOfNulls(size)
        }
    }
}
