/*
 * Represents one group member as four required strings, three optional strings, optional
 * LeaderBoard and CumulativeLeaderBoard records and an optional rank, flattened into and rebuilt
 * from an Android Parcel. The Parcel constructor reads what writeToParcel writes, in the same
 * order. It hands each nested record to that record's CREATOR, which reads the record's fields
 * inline from the same parcel. GroupModelWithChallengeArray reads and writes its member lists
 * through this class's CREATOR and writeToParcel.
 */
package com.galtavik.paction.dataModel

import android.os.Parcel
import android.os.Parcelable

class Members(
        val id:                                     String,
        val group_role:                             String,
        val joined_on:                              String,
        val updated_at:                             String,
    val customer_id:                            String?,
        val firstname:                              String?,
        val lastname:                               String?,
        var leaderboardData:                        LeaderBoard?,
        var cumulative_leaderboard_data:            CumulativeLeaderBoard?,
        var rank:                                   Int?
): Parcelable {
    /**
     * The first four reads use !!, so a parcel holding a null id, group_role, joined_on or
     * updated_at throws instead of building the object.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) {
                LeaderBoard.CREATOR.createFromParcel(parcel)
            } else {
                null
            },
            if (parcel.readInt() != 0) {
                CumulativeLeaderBoard.CREATOR.createFromParcel(parcel)
            } else {
                null
            },
            if (parcel.readInt() != 0) {
                parcel.readInt()
            } else {
                null
            }) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(group_role)
        parcel.writeString(joined_on)
        parcel.writeString(updated_at)
        parcel.writeString(customer_id)
        parcel.writeString(firstname)
        parcel.writeString(lastname)
        // The flag is written before the nested record so the reader knows whether to call
        // LeaderBoard.CREATOR. Nested writes always receive flags 0.
        if (leaderboardData != null) {
            parcel.writeInt(1)
            leaderboardData!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (cumulative_leaderboard_data != null) {
            parcel.writeInt(1)
            cumulative_leaderboard_data!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (rank != null) {
            parcel.writeInt(1)
            parcel.writeInt(rank!!)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Members> {
            override fun createFromParcel(parcel: Parcel): Members {
                return Members(parcel)
            }

            override fun newArray(size: Int): Array<Members?> {
                return arrayOfNulls(size)
            }
        }
    }
}
