/*
 * Parcelable holder for five nullable strings: group, customer, challenge, launch time and app
 * user id. The Parcel constructor reads them in exactly the order writeToParcel writes them.
 */
package com.galtavik.paction.dataModel

import android.os.Parcel
import android.os.Parcelable

class AnytimeChallengeBody(
        var group: String?,
        var customer: String?,
        var challenge: String?,
        var launch_at: String?,
        var app_user_id: String?
): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    /**
     * Reordering these writes without changing the constructor in the same way would shift values
     * into the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(group)
        parcel.writeString(customer)
        parcel.writeString(challenge)
        parcel.writeString(launch_at)
        parcel.writeString(app_user_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion through its CREATOR name when rebuilding instances from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<AnytimeChallengeBody> {
        override fun createFromParcel(parcel: Parcel): AnytimeChallengeBody {
            return AnytimeChallengeBody(parcel)
        }

        override fun newArray(size: Int): Array<AnytimeChallengeBody?> {
            return arrayOfNulls(size)
        }
    }
}
