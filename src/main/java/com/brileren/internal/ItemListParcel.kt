/*
 * Carries a title, a subtitle and an optional list of PaymentAmount entries through a Parcel.
 * Reading and writing must keep the same field order, and a flag byte before the list tells the
 * reader whether the list is present.
 */
package com.brileren.internal

import android.os.Parcel
import android.os.Parcelable

class ItemListParcel() : Parcelable {
    var title: String? = null
    var subtitle: String? = null
    var items: ArrayList<PaymentAmount>? = null

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        subtitle = parcel.readString()
        // Flag 1 means writeToParcel saw a non-null list, and any other value restores null, so an
        // empty list and a null list stay distinct.
        if (parcel.readByte().toInt() == 1) {
            items = ArrayList();
            parcel.readList(items!!, PaymentAmount::class.java.classLoader);
        } else {
            items = null
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(subtitle)
        if (items == null) {
            parcel.writeByte(0)
        } else {
            parcel.writeByte(1);
            parcel.writeList(items);
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemListParcel> {
        override fun createFromParcel(parcel: Parcel) : ItemListParcel {
            return ItemListParcel(parcel)
        }

        override fun newArray(size: Int): Array<ItemListParcel?> {
            return arrayOfNulls(size)
        }
    }
}
