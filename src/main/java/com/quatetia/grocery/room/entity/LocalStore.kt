package com.quatetia.grocery.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room table for stores; its parcel layout is a presence flag and id, then name, then isSelected
 * as 1 or 0.
 */
@Entity(tableName = "stores_table")
data class LocalStore(
    @PrimaryKey(autoGenerate = true) var id: Int?=null,
    var name:String="",
    var isSelected:Boolean=false
):Parcelable {

    // Sort column of getAllStore; the getter always follows name, so a rename keeps it current.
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
        dest.writeString(name)
        dest.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0 }

    companion object CREATOR : Parcelable.Creator<LocalStore> {
        override fun createFromParcel(parcel: Parcel): LocalStore {
            // The id presence flag is read first; a 0 flag means no id value follows, so the next
            // int belongs to name's position only after the flag is consumed.
            return LocalStore(
                id = if (parcel.readInt() == 0) null else parcel.readInt(),
                name = parcel.readString()!!,
                isSelected = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<LocalStore?> {
            return arrayOfNulls(size)
        }
    }
}
