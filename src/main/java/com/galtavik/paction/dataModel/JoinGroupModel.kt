/*
 * Holds a user id and an invite code and passes them through an Android Parcel, with the int first
 * and the string second.
 */
package com.galtavik.paction.dataModel

import android.os.Parcel
import android.os.Parcelable

class JoinGroupModel(
        var app_user_id: Int,
        val invite_code: String
):Parcelable {
    /**
     * The read order must match writeToParcel. The !! throws if the stored invite code was null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(app_user_id)
        parcel.writeString(invite_code)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<JoinGroupModel> {
            override fun createFromParcel(parcel: Parcel): JoinGroupModel {
                return JoinGroupModel(parcel)
            }

            override fun newArray(size: Int): Array<JoinGroupModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
