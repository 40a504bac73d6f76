package com.brileren.internal

import android.os.Parcel
import android.os.Parcelable

/**
 * A payment method from the config's "paymentMethods", with the in-app products that
 * ConfigParser.parseInAppProducts attaches. Only method and notice go into a parcel.
 */
class PaymentMethod : Parcelable {
    var method: String? = null
    var notice: String? = null
    var options: List<PaymentOption>? = null
    var inAppProducts: List<InAppProduct>? = null

    constructor()

    /**
     * Reads in the order writeToParcel writes.
     */
    constructor(parcel: Parcel) {
        method = parcel.readString()
        notice = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(method)
        dest.writeString(notice)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentMethod?> = PaymentMethodCreator()
    }
}
