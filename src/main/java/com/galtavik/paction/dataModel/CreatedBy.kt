/*
 * Holds a customer id and a first and last name as read-only fields and parcels them as three
 * strings in declaration order. The parcel constructor reads them back in the same order. It
 * matches ChallengeCreatedBy field for field, except that its fields are immutable.
 */
package com.galtavik.paction.dataModel

import android.os.Parcel
import android.os.Parcelable

class CreatedBy(
    val customer_id:String?,
    val firstname:String?,
    val lastname:String?):Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(customer_id)
        parcel.writeString(firstname)
        parcel.writeString(lastname)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CreatedBy> {
        override fun createFromParcel(parcel: Parcel): CreatedBy {
            return CreatedBy(parcel)
        }

        override fun newArray(size: Int): Array<CreatedBy?> {
            return arrayOfNulls(size)
        }
    }

}
