/*
 * Stores a grocery category as a Room row in category_table and flattens it to an Android Parcel
 * and back. writeToParcel and CREATOR.createFromParcel share one layout (id flag and optional id,
 * name, defaultIcon, iconId, isSelected), so any field change must be made in both at the same
 * position.
 */
package com.quatetia.grocery.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.quatetia.grocery.util.Constants

/**
 * id stays null until Room inserts the row and generates a key.
 */
@Entity(tableName = "category_table")
data class LocalCategory(
    @PrimaryKey(autoGenerate = true) var id: Int? = null,
    var name: String = "",
    var defaultIcon: String = Constants.DEFAULT_CATEGORY_ICON_URL,
    @ColumnInfo(name = "icon_id")
    var iconId: Int = 0,

    var isSelected: Boolean = false

): Parcelable{

    // Sort column of getAllCategory; the getter always follows name, so a rename keeps it current.
    var lowerCase: String = name.lowercase()
        get() = name.lowercase()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Nullable id is written as a presence flag followed by the value
        val id = this.id
        if (id == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(id)
        }
        // lowerCase is not written, because its getter rebuilds it from name once the object is
        // read back.
        dest.writeString(name)
        dest.writeString(defaultIcon)
        dest.writeInt(iconId)
        dest.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LocalCategory> {
        override fun createFromParcel(parcel: Parcel): LocalCategory {
            // Named arguments are evaluated in the order written, so these reads mirror the write
            // order; each !! throws if a string slot was null.
            return LocalCategory(
                id = if (parcel.readInt() == 0) null else parcel.readInt(),
                name = parcel.readString()!!,
                defaultIcon = parcel.readString()!!,
                iconId = parcel.readInt(),
                isSelected = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<LocalCategory?> {
            return arrayOfNulls(size)
        }
    }



}
