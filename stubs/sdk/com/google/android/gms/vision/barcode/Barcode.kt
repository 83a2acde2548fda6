// Stand-in for com.google.android.gms.vision.barcode.Barcode (play-services-vision): only the two values
// the app reads. No camera or barcode detector is here; a test builds the Barcode a scan would return.
package com.google.android.gms.vision.barcode

import android.os.Parcel
import android.os.Parcelable

class Barcode : Parcelable {
    @JvmField
    var rawValue: String = ""

    @JvmField
    var displayValue: String = ""

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(rawValue)
        dest.writeString(displayValue)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Barcode> {
            override fun createFromParcel(source: Parcel) = Barcode().apply {
                rawValue = source.readString().orEmpty()
                displayValue = source.readString().orEmpty()
            }

            override fun newArray(size: Int) = arrayOfNulls<Barcode>(size)
        }
    }
}
