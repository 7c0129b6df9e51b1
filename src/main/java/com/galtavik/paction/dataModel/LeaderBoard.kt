/*
 * Holds one leaderboard entry, made of three nullable strings and an optional score, and writes it
 * to or rebuilds it from an Android Parcel in a fixed field order.
 */
package com.galtavik.paction.dataModel

import android.os.Parcel
import android.os.Parcelable

class LeaderBoard(
    val customer_id:      String?,
    val firstname:        String?,
    val lastname:         String?,
        var score:        Int?
    ):Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            parcel.readInt()
        } else {
            null

        }) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(customer_id)
        parcel.writeString(firstname)
        parcel.writeString(lastname)
        if(score != null) {
            parcel.writeInt(1)
            parcel.writeInt(score!!)
        } else {
            parcel.writeInt(0)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LeaderBoard> {
            override fun createFromParcel(parcel: Parcel): LeaderBoard {
                return LeaderBoard(parcel)
            }

            override fun newArray(size: Int): Array<LeaderBoard?> {
                return arrayOfNulls(size)
            }
        }
    }
}
