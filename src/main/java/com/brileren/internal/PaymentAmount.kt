package com.brileren.internal

import android.os.Parcel
import android.os.Parcelable

/**
 * One amount of a payment option and the game currency it buys; promotion stays 0.0 when the
 * config gives none.
 */
class PaymentAmount : Parcelable {
    var amount: Double = 0.0
    var gameCurrency: Double = 0.0
    var promotion: Double = 0.0

    constructor()

    /**
     * Reads in the order writeToParcel writes.
     */
    constructor(parcel: Parcel) {
        amount = parcel.readDouble()
        gameCurrency = parcel.readDouble()
        promotion = parcel.readDouble()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(amount)
        dest.writeDouble(gameCurrency)
        dest.writeDouble(promotion)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentAmount> = PaymentAmountCreator()
    }
}
