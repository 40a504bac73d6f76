/*
 * Carries a purchase result through a Parcel. writeToParcel and the Parcel constructor must list
 * the eight fields in the same order and with matching types, because a Parcel stores no names and
 * a mismatch shifts every later field. Android rebuilds the object through CREATOR, which is a
 * TransResultCreator.
 */
package com.valraren.gamesdk.models

import android.os.Parcel
import android.os.Parcelable
import com.brileren.internal.TransResultCreator

/**
 * The result of a purchase, as TransResultParser reads it from the purchase log response.
 */
class SplayTransResult : Parcelable {
    var status: Boolean = false
    var errorCode: Int = 0
    var message: String? = null
    var amount: Int = 0
    var time: String? = null
    var paymentType: String? = null
    var vtcTransactionId: Long = 0
    var currency: String? = null

    constructor()

    /**
     * Reads in the order writeToParcel writes.
     */
    constructor(parcel: Parcel) {
        // status travels as an int. Only 1 reads back as true; any other value reads as false.
        status = parcel.readInt() == 1
        errorCode = parcel.readInt()
        message = parcel.readString()
        amount = parcel.readInt()
        time = parcel.readString()
        paymentType = parcel.readString()
        // This is the only long field, so it must stay paired with writeLong at the same position.
        vtcTransactionId = parcel.readLong()
        currency = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (status) 1 else 0)
        dest.writeInt(errorCode)
        dest.writeString(message)
        dest.writeInt(amount)
        dest.writeString(time)
        dest.writeString(paymentType)
        dest.writeLong(vtcTransactionId)
        dest.writeString(currency)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SplayTransResult> = TransResultCreator()
    }
}
