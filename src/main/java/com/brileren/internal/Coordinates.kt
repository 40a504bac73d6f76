/*
 * A Parcelable holder for latitude, longitude and altitude, each 0.0 by default. The Parcel
 * constructor reads the three doubles in the same order that writeToParcel writes them, and
 * CREATOR is the static field Android looks up to rebuild instances.
 */
package com.brileren.internal

import android.os.Parcel
import android.os.Parcelable

class Coordinates() : Parcelable {
  var latitude: Double = 0.0
  var longitude: Double = 0.0
  var altitude: Double = 0.0

  constructor(source: Parcel) : this() {
    this.latitude = source.readDouble()
    this.longitude = source.readDouble()
    this.altitude = source.readDouble()
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeDouble(this.latitude)
    dest.writeDouble(this.longitude)
    dest.writeDouble(this.altitude)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Coordinates> = object : Parcelable.Creator<Coordinates> {
      override fun createFromParcel(`in`: Parcel): Coordinates {
        return Coordinates(`in`)
      }

      override fun newArray(size: Int): Array<Coordinates?> {
        return arrayOfNulls(size)
      }
    }
  }
}
