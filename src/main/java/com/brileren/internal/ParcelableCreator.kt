package com.brileren.internal

import android.os.Parcel
import android.os.Parcelable

/**
 * Rebuilds ParcelableData from a parcel. newArray returns an array of the requested size with all
 * slots null.
 */
class ParcelableCreator : Parcelable.Creator<ParcelableData> {
    override fun createFromParcel(parcel: Parcel): ParcelableData {
        return ParcelableData(parcel)
    }

    override fun newArray(size: Int): Array<ParcelableData?> {
        return arrayOfNulls(size)
    }
}
