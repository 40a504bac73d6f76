/*
 * Parcelable holder for two nullable strings, which writeToParcel and the Parcel constructor write
 * and read back in the same order. CREATOR lets Android rebuild the object from a parcel.
 */
package com.brileren.internal

import android.os.Parcel
import android.os.Parcelable

class StringPairParcel : Parcelable {
    var first: String? = null
    var second: String? = null

    constructor()

    constructor(parcel: Parcel) {
        // Reads must stay in write order, first then second, or the two values come back swapped.
        first = parcel.readString()
        second = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(first)
        dest.writeString(second)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StringPairParcel> = object : Parcelable.Creator<StringPairParcel> {
            override fun createFromParcel(source: Parcel): StringPairParcel {
                return StringPairParcel(source)
            }

            override fun newArray(size: Int): Array<out StringPairParcel?> = arrayOfNulls(size)
        }
    }
}
