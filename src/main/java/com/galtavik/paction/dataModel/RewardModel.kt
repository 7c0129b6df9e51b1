/*
 * Holds one reward record of eight strings and makes it Parcelable. writeToParcel writes the
 * fields in constructor order, and Creator reads them back in that same order, so both must change
 * together.
 */
package com.galtavik.paction.dataModel

import android.os.Parcel
import android.os.Parcelable

class RewardModel(
    val id: String,
    val winningDate: String,
    val title: String,
    val drawTitle: String,
    val drawType: String?,
    val redemptionDetails: String,
    val redemptionCode: String,
    val redemptionSerial: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order is the parcel layout: adding or reordering a write without matching the
     * reads shifts every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(winningDate)
        parcel.writeString(title)
        parcel.writeString(drawTitle)
        parcel.writeString(drawType)
        parcel.writeString(redemptionDetails)
        parcel.writeString(redemptionCode)
        parcel.writeString(redemptionSerial)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<RewardModel> {
        override fun createFromParcel(`in`: Parcel): RewardModel {
            // Seven of the reads use !!, so a null string in any of those slots throws
            // NullPointerException; only drawType may come back null.
            return RewardModel(
                `in`.readString()!!, `in`.readString()!!,
                `in`.readString()!!, `in`.readString()!!, `in`.readString(),
                `in`.readString()!!, `in`.readString()!!, `in`.readString()!!
            )
        }

        override fun newArray(size: Int): Array<RewardModel?> {
            return arrayOfNulls(size)
        }

    }
}
