/*
 * Parcelable creator for PlaceInfo that rebuilds one item through the PlaceInfo(Parcel)
 * constructor and makes null-filled arrays of the requested size.
 */
package com.brileren.internal

import android.os.Parcel
import android.os.Parcelable

class PlaceInfoCreator : Parcelable.Creator<PlaceInfo> {
    override fun createFromParcel(parcel: Parcel): PlaceInfo {
        return PlaceInfo(parcel)
    }

    override fun newArray(size: Int): Array<PlaceInfo?> {
        return arrayOfNulls(size)
    }
}
