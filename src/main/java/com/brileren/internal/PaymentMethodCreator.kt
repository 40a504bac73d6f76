/*
 * Parcelable creator that rebuilds a PaymentMethod from a parcel and allocates null-filled arrays
 * of the requested size.
 */
package com.brileren.internal

import android.os.Parcel
import android.os.Parcelable

class PaymentMethodCreator : Parcelable.Creator<PaymentMethod?> {
    override fun createFromParcel(parcel: Parcel): PaymentMethod {
        return PaymentMethod(parcel)
    }

    override fun newArray(size: Int): Array<PaymentMethod?> {
        return arrayOfNulls(size)
    }
}
