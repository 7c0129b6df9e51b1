/*
 * Holds a customer id and a first and last name for a challenge's creator, parcelled as three
 * strings in that order. The constructor that reads a Parcel must keep the same order.
 */
package com.galtavik.paction.dataModel

import android.os.Parcel
import android.os.Parcelable

class ChallengeCreatedBy(
    var customer_id:String?,
    var firstname:String?,
    var lastname:String?
):Parcelable {
    /**
     * Any of the three may be null and is restored as null.
     */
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

    companion object CREATOR : Parcelable.Creator<ChallengeCreatedBy> {
        override fun createFromParcel(parcel: Parcel): ChallengeCreatedBy {
            return ChallengeCreatedBy(parcel)
        }

        override fun newArray(size: Int): Array<ChallengeCreatedBy?> {
            return arrayOfNulls(size)
        }
    }
}
