package com.brileren.internal

import android.os.Parcel
import android.os.Parcelable

/**
 * Rebuilds UserInfo from a parcel. newArray returns an array of the requested size with all
 * slots null.
 */
class UserInfoCreator : Parcelable.Creator<UserInfo> {
    override fun createFromParcel(parcel: Parcel): UserInfo {
        return UserInfo(parcel)
    }

    override fun newArray(size: Int): Array<UserInfo?> {
        return arrayOfNulls(size)
    }
}
