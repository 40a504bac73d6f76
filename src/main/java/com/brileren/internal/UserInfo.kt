package com.brileren.internal

import android.os.Parcel
import android.os.Parcelable

/**
 * The account found by the user-info request. It is passed between the account screens in a
 * bundle under "com.valraren.gamesdk.user".
 */
class UserInfo : Parcelable {
    var username: String? = null
    var email: String? = null
    var mobile: String? = null
    var maskedMobile: String? = null
    var hasPassword: Boolean? = null

    constructor()

    /**
     * Reads in the order writeToParcel writes.
     */
    constructor(parcel: Parcel) {
        username = parcel.readString()
        email = parcel.readString()
        mobile = parcel.readString()
        maskedMobile = parcel.readString()
        hasPassword = parcel.readValue(Boolean::class.java.classLoader) as Boolean?
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(username)
        dest.writeString(email)
        dest.writeString(mobile)
        dest.writeString(maskedMobile)
        dest.writeValue(hasPassword)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserInfo> = UserInfoCreator()
    }
}
