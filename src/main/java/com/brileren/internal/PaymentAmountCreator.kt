/*
 * Rebuilds PaymentAmount objects from a Parcel and allocates arrays of nulls of the requested size
 * for the framework.
 */
package com.brileren.internal

import android.os.Parcel
import android.os.Parcelable

internal class PaymentAmountCreator : Parcelable.Creator<PaymentAmount> {
    override fun createFromParcel(`in`: Parcel): PaymentAmount? {
        return PaymentAmount(`in`)
    }

    override fun newArray(size: Int): Array<PaymentAmount?> {
        return arrayOfNulls(size)
    }
}
