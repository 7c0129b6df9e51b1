/*
 * Carries one invite code record (ids, code, type, status and expiry text) across a Parcel as six
 * strings, written and read in one fixed order, so both methods must change together.
 */
package com.galtavik.paction.dataModel

import android.os.Parcel
import android.os.Parcelable

class GroupCodeModel (
    val id: String?,
    val group_id: String?,
    val invite_code: String?,
    val invite_type: String?,
    val status: String?,
    val valid_until: String?) : Parcelable {


    override fun describeContents(): Int {
        return 0
    }

    /**
     * No presence markers are needed because writeString handles null strings; the !! throws if
     * the parcel itself is null.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel!!.writeString(id)
        parcel.writeString(group_id)
        parcel.writeString(invite_code)
        parcel.writeString(invite_type)
        parcel.writeString(status)
        parcel.writeString(valid_until)
    }

    companion object CREATOR : Parcelable.Creator<GroupCodeModel> {
        override fun createFromParcel(parcel: Parcel): GroupCodeModel {
            return GroupCodeModel(parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
        }

        /**
         * Gives the framework an array of null slots for unparcelling arrays of codes.
         */
        override fun newArray(size: Int): Array<GroupCodeModel?> {
            return arrayOfNulls(size)
        }
    }
}
