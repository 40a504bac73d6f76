/*
 * A Parcelable creator for SplayTransResult. It rebuilds one object through its Parcel constructor
 * and allocates null-filled arrays for Android to fill.
 */
package com.brileren.internal

import android.os.Parcel
import android.os.Parcelable
import com.valraren.gamesdk.models.SplayTransResult

class TransResultCreator : Parcelable.Creator<SplayTransResult> {
    override fun createFromParcel(`in`: Parcel): SplayTransResult {
        return SplayTransResult(`in`)
    }

    override fun newArray(size: Int): Array<SplayTransResult?> {
        return arrayOfNulls(size)
    }

}
