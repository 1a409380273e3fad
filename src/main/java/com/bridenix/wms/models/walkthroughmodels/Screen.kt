/*
 * Describes one walkthrough screen and makes it Parcelable so it can travel in an Android Parcel;
 * the Parcel constructor and writeToParcel must handle the fields in the same order.
 */
package com.bridenix.wms.models.walkthroughmodels

import android.os.Parcel
import android.os.Parcelable

data class Screen(
    val background_image_url: String?,
    val background_text: String?,
    val created_at: String?,
    val id: Int?,
    val text_alignment: String?,
    val updated_at: String?
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them; readInt always yields a number, so a
     * screen rebuilt from a parcel has a non-null id.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(background_image_url)
        parcel.writeString(background_text)
        parcel.writeString(created_at)
        // Requires a non-null id, since the !! throws a NullPointerException otherwise.
        parcel.writeInt(id!!)
        parcel.writeString(text_alignment)
        parcel.writeString(updated_at)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Screen> {
        override fun createFromParcel(parcel: Parcel): Screen {
            return Screen(parcel)
        }

        override fun newArray(size: Int): Array<Screen?> {
            return arrayOfNulls(size)
        }
    }
}
