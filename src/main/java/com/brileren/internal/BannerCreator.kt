package com.brileren.internal

import android.os.Parcel
import android.os.Parcelable

class BannerCreator : Parcelable.Creator<Banner> {
    override fun createFromParcel(parcel: Parcel): Banner {
        // Fields are read in parcel order and passed in constructor order
        val firstNumber = parcel.readInt()
        // A null string becomes the text "null" through toString.
        val firstText = parcel.readString().toString()
        val secondText = parcel.readString().toString()
        val thirdText = parcel.readString().toString()
        val secondNumber = parcel.readInt()
        val fourthText = parcel.readString().toString()
        // The constructor takes both ints first, which is a different order from the reads above.
        return Banner(
            firstNumber,
            secondNumber,
            firstText,
            secondText,
            thirdText,
            fourthText
        )
    }

    override fun newArray(size: Int): Array<Banner?> {
        return arrayOfNulls(size)
    }
}
