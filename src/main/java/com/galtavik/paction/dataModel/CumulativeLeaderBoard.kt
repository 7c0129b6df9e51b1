/*
 * Holds one leaderboard entry (a customer's id, names and a nullable score) and makes it
 * Parcelable, writing the three strings and then the score behind a presence flag.
 */
package com.galtavik.paction.dataModel

import android.os.Parcel
import android.os.Parcelable

class CumulativeLeaderBoard(
    val customer_id:String?,
    val firstname:String?,
    val lastname:String?,
    val score:Int?):Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt()!=0) parcel.readInt() else null

    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(customer_id)
        parcel.writeString(firstname)
        parcel.writeString(lastname)
        // The flag is written even when score is null, so a null score costs one int (0), while a
        // score of 42 writes 1 then 42. The reader checks the flag before reading the value.
        parcel.writeInt(if (score !=null) 1 else 0)
        score?.let{
            parcel.writeInt(it)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CumulativeLeaderBoard> {
        override fun createFromParcel(parcel: Parcel): CumulativeLeaderBoard {
            return CumulativeLeaderBoard(parcel)
        }

        override fun newArray(size: Int): Array<CumulativeLeaderBoard?> {
            return arrayOfNulls(size)
        }
    }

}
