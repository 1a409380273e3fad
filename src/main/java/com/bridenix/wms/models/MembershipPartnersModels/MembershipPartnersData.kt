/*
 * One partner perk is written to a Parcel field by field and read back in the same way. The
 * reading constructor must take the values in exactly the order writeToParcel writes them: id as
 * an int, then the nine strings in declaration order.
 */
package com.bridenix.wms.models.MembershipPartnersModels

import android.os.Parcel
import android.os.Parcelable

/**
 * One partner perk. Parcelable so it can be passed to the partner information screen.
 * button_toggle is "on" when the visit button should show.
 */
data class MembershipPartnersData(
    val id: Int,
    val partner_name: String,
    val partner_benefits: String,
    val partner_banner: String,
    val partner_logo: String,
    val category: String,
    val valid_until: String,
    val button_toggle: String,
    val website_url: String,
    val text_on_button: String
) : Parcelable {

    /**
     * Rebuilds a perk from a parcel; any null string read back becomes "", because every string
     * field is non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    /**
     * The order here must match the constructor above; swapping two writes would silently swap
     * those fields on the receiving screen.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(partner_name)
        parcel.writeString(partner_benefits)
        parcel.writeString(partner_banner)
        parcel.writeString(partner_logo)
        parcel.writeString(category)
        parcel.writeString(valid_until)
        parcel.writeString(button_toggle)
        parcel.writeString(website_url)
        parcel.writeString(text_on_button)
    }

    /**
     * Returns 0, as no field holds a file descriptor.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MembershipPartnersData> {
        override fun createFromParcel(parcel: Parcel): MembershipPartnersData = MembershipPartnersData(parcel)

        override fun newArray(size: Int): Array<MembershipPartnersData?> = arrayOfNulls(size)
    }
}
