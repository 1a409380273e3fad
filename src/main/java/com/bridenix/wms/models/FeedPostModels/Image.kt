/*
 * Holds one image URL of a post and carries it across screens in a Parcel as a single string.
 */
package com.bridenix.wms.models.FeedPostModels

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable so it can be passed to the full-screen image screen.
 */
data class Image(
    val image: String
) : Parcelable {

    /**
     * A null string read back becomes "", since image cannot be null.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(image)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Image> {
        override fun createFromParcel(parcel: Parcel): Image = Image(parcel)

        override fun newArray(size: Int): Array<Image?> = arrayOfNulls(size)
    }
}
