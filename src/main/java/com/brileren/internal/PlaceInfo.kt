/*
 * Carries a place's name, address and coordinates across Android Parcel boundaries; the Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, and Android looks
 * up CREATOR to rebuild instances.
 */
package com.brileren.internal

import android.os.Parcel
import android.os.Parcelable

class PlaceInfo : Parcelable {
    var name: String? = null
    var address: String? = null
    var latitude = 0.0
    var longitude = 0.0

    constructor()
    constructor(parcel: Parcel) {
        name = parcel.readString()
        address = parcel.readString()
        latitude = parcel.readDouble()
        longitude = parcel.readDouble()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(name)
        parcel.writeString(address)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlaceInfo> = PlaceInfoCreator()
    }
}
