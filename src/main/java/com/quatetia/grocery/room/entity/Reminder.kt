/*
 * Holds a scheduled reminder as a Room row in reminder_table and writes it to an Android Parcel
 * and back by hand. The layout is fixed: id flag and optional id, three strings, then each repeat
 * list as a presence flag followed by a length and its ints, then date, time, repeatType,
 * skipAlarm, targetTime, reminderId and reminderMonthlyRepeatDate. createFromParcel reads that
 * layout in exactly the same order, so adding or moving a field means changing both methods
 * together.
 */
package com.quatetia.grocery.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "reminder_table")
data class Reminder(
    @PrimaryKey(autoGenerate = true) var id: Int? = null,
    var title: String,
    var desc: String,
    var iconUrl: String,
    var repeatDays: ArrayList<Int>? = null,
    var repeatMonths: ArrayList<Int>? = null,
    var date: String,
    var time: String,
    var repeatType: Int,
    var skipAlarm: Boolean = false,
    var targetTime: Long,
    var reminderId: Int=0,
    var reminderMonthlyRepeatDate: Int

) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Nullable values are written as a presence flag followed by the value
        val id = this.id
        if (id == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(id)
        }
        dest.writeString(title)
        dest.writeString(desc)
        dest.writeString(iconUrl)
        val repeatDays = this.repeatDays
        if (repeatDays == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The length goes before the elements so the reader knows how many ints follow; an
            // empty list writes flag 1 and size 0 and reads back as an empty list, not null.
            dest.writeInt(repeatDays.size)
            repeatDays.forEach {
                dest.writeInt(it)
            }
        }
        val repeatMonths = this.repeatMonths
        if (repeatMonths == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(repeatMonths.size)
            repeatMonths.forEach {
                dest.writeInt(it)
            }
        }
        dest.writeString(date)
        dest.writeString(time)
        dest.writeInt(repeatType)
        dest.writeInt(if (skipAlarm) 1 else 0)
        // targetTime is the only Long in the layout, so the reader must call readLong at this same
        // slot or every later field shifts.
        dest.writeLong(targetTime)
        dest.writeInt(reminderId)
        dest.writeInt(reminderMonthlyRepeatDate)
    }

    override fun describeContents(): Int {
        return 0 }



    companion object CREATOR : Parcelable.Creator<Reminder> {
        override fun createFromParcel(parcel: Parcel): Reminder {
            val id = if (parcel.readInt() == 0) null else parcel.readInt()
            val title = parcel.readString()!!
            val desc = parcel.readString()!!
            val iconUrl = parcel.readString()!!
            var repeatDays: ArrayList<Int>? = null
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                // The list is pre-sized from the length just read; for example, flag 1, size 2,
                // then 1 and 3 rebuild the list [1, 3].
                repeatDays = ArrayList<Int>(size)
                for (i in 0 until size) {
                    repeatDays.add(parcel.readInt())
                }
            }
            var repeatMonths: ArrayList<Int>? = null
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                repeatMonths = ArrayList<Int>(size)
                for (i in 0 until size) {
                    repeatMonths.add(parcel.readInt())
                }
            }
            // The fields after the two lists are read inside this call; named arguments are
            // evaluated in the order written, which matches the order the writer used for them.
            return Reminder(
                id = id,
                title = title,
                desc = desc,
                iconUrl = iconUrl,
                repeatDays = repeatDays,
                repeatMonths = repeatMonths,
                date = parcel.readString()!!,
                time = parcel.readString()!!,
                repeatType = parcel.readInt(),
                skipAlarm = parcel.readInt() != 0,
                targetTime = parcel.readLong(),
                reminderId = parcel.readInt(),
                reminderMonthlyRepeatDate = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Reminder?> {
            return arrayOfNulls(size)
        }
    }
}
