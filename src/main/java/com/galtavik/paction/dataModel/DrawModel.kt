/*
 * Describes a draw and makes it Parcelable: an id, a type, counts of draws, winners and ballots,
 * start and end date strings, a title, a prize title and terms, all non-null. The parcel layout
 * places the three ints between the string fields in declaration order, and reading must follow
 * that exact sequence.
 */
package com.galtavik.paction.dataModel

import android.os.Parcel
import android.os.Parcelable

class DrawModel(val id: String,
                val type: String,
                val draws: Int,
                val winners: Int,
                val ballots: Int,
                val startDate: String,
                val endDate: String,
                val title: String,
                val prizeTitle: String,
                val terms: String
):Parcelable {

    /**
     * Each string is asserted non-null with !!, so a parcel holding a null string in any of these
     * slots throws a NullPointerException instead of building a DrawModel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(type)
        parcel.writeInt(draws)
        parcel.writeInt(winners)
        parcel.writeInt(ballots)
        parcel.writeString(startDate)
        parcel.writeString(endDate)
        parcel.writeString(title)
        parcel.writeString(prizeTitle)
        parcel.writeString(terms)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DrawModel> {
        override fun createFromParcel(parcel: Parcel): DrawModel {
            return DrawModel(parcel)
        }

        override fun newArray(size: Int): Array<DrawModel?> {
            return arrayOfNulls(size)
        }
    }
}
