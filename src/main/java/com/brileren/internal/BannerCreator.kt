/*
 * Rebuilds a Banner from a Parcel by reading id, title, image URL, link, position and type, so the
 * parcel must hold them in exactly this sequence.
 */
package com.brileren.internal

import android.os.Parcel
import android.os.Parcelable

class BannerCreator : Parcelable.Creator<Banner> {
    override fun createFromParcel(parcel: Parcel): Banner {
        // Fields are read in parcel order and passed in constructor order
        val id = parcel.readInt()
        // A null string from readString becomes the text "null" through toString, not an empty
        // string.
        val title = parcel.readString().toString()
        val imageUrl = parcel.readString().toString()
        val link = parcel.readString().toString()
        val position = parcel.readInt()
        val type = parcel.readString().toString()
        return Banner(
            id,
            position,
            title,
            imageUrl,
            link,
            type
        )
    }

    override fun newArray(size: Int): Array<Banner?> {
        return arrayOfNulls(size)
    }
}
