/*
 * Rebuilds SplaySession objects through their Parcel constructor and allocates null-filled arrays
 * for them.
 */
package com.brileren.internal

import android.os.Parcel
import android.os.Parcelable
import com.valraren.gamesdk.models.SplaySession

class SplaySessionCreator : Parcelable.Creator<SplaySession> {
    override fun createFromParcel(source: Parcel): SplaySession {
        return SplaySession(source)
    }

    override fun newArray(size: Int): Array<SplaySession?> {
        return arrayOfNulls(size)
    }
}
