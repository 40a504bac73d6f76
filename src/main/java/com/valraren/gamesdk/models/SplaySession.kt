package com.valraren.gamesdk.models

import android.os.Parcel
import android.os.Parcelable
import com.brileren.internal.SplaySessionCreator

/**
 * The logged-in session: tokens and account fields that SessionParser reads from the login
 * response. It travels in the login-success broadcast under "com.valraren.gamesdk.user".
 */
class SplaySession : Parcelable {
    @JvmField
    var accessToken: String? = null
    @JvmField
    var refreshToken: String? = null
    @JvmField
    var expireDate: String? = null
    @JvmField
    var userId: String? = null
    @JvmField
    var userName: String? = null
    @JvmField
    var email: String? = null

    /**
     * 1 for a fast-login (guest) account, 0 otherwise.
     */
    @JvmField
    var accountType: Int = 0
    @JvmField
    var age: Int = 0

    constructor()

    /**
     * Reads in the order writeToParcel writes.
     */
    constructor(parcel: Parcel) {
        accessToken = parcel.readString()
        refreshToken = parcel.readString()
        expireDate = parcel.readString()
        userId = parcel.readString()
        userName = parcel.readString()
        email = parcel.readString()
        accountType = parcel.readInt()
        age = parcel.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(accessToken)
        dest.writeString(refreshToken)
        dest.writeString(expireDate)
        dest.writeString(userId)
        dest.writeString(userName)
        dest.writeString(email)
        dest.writeInt(accountType)
        dest.writeInt(age)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SplaySession> = SplaySessionCreator()
    }
}
