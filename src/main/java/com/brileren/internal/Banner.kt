package com.brileren.internal

import android.os.Parcel
import android.os.Parcelable

/**
 * One banner of the banner pager. type "browser" opens link in the browser; any other type opens
 * the detail dialog for id.
 */
class Banner(
    val id: Int,
    val position: Int,
    val title: String,
    val imageUrl: String,
    val link: String,
    val type: String
) : Parcelable {

    /**
     * Writes in the order BannerCreator reads: id, title, imageUrl, link, position, type.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(title)
        dest.writeString(imageUrl)
        dest.writeString(link)
        dest.writeInt(position)
        dest.writeString(type)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Banner> = BannerCreator()
    }
}
