/*
 * Stores one invite's six nullable string fields and copies them to and from an Android Parcel in
 * a single fixed order. Every field is nullable, and writeString and readString carry nulls
 * through, so no presence flags are needed.
 */
package com.galtavik.paction.dataModel

import android.os.Parcel
import android.os.Parcelable

class InviteCode (
        val id: String?,
        val created_by: String?,
        val invite_code: String?,
        val invite_type: String?,
        val status: String?,
        val valid_until: String?

): Parcelable {
    /**
     * Reads the six strings in the same order writeToParcel writes them. Swapping two lines on
     * only one side silently swaps those values.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()

    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(created_by)
        parcel.writeString(invite_code)
        parcel.writeString(invite_type)
        parcel.writeString(status)
        parcel.writeString(valid_until)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<InviteCode> {
            override fun createFromParcel(parcel: Parcel): InviteCode {
                return InviteCode(parcel)
            }

            override fun newArray(size: Int): Array<InviteCode?> {
                return arrayOfNulls(size)
            }
        }
    }
}
