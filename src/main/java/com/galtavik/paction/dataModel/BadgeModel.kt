/*
 * Holds one individual badge, with a single earn date and popup title and text, and moves it
 * through an Android Parcel. writeToParcel and createFromParcel walk the same seventeen fields in
 * the same order with no presence markers, so any field change must be mirrored in both.
 */
package com.galtavik.paction.dataModel

import android.os.Parcel
import android.os.Parcelable

class BadgeModel(
    val id: String,
    val type: String,
    val status: String,
    val readStatus: Boolean,
    val title: String,
    val shortDesc: String?,
    val longDesc: String,
    val ballots: Int,
    val levelUpMultiplierExpiryDate: String?,
    val earnDate: String,
    val longDescUnearned: String,
    val count: Int,
    val awardFrequencyText: String,
    val progressMin: Int,
    val progressPercentage: Int,
    val popupTitle: String,
    val popupDesc: String) :Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(type)
        parcel.writeString(status)
        // readStatus is stored as an int, 1 or 0, and any nonzero value reads back as true.
        parcel.writeInt(if (readStatus) 1 else 0)
        parcel.writeString(title)
        // Only shortDesc and levelUpMultiplierExpiryDate may be null. writeString carries the
        // null, and their reads in createFromParcel are the ones without !!.
        parcel.writeString(shortDesc)
        parcel.writeString(longDesc)
        parcel.writeInt(ballots)
        parcel.writeString(levelUpMultiplierExpiryDate)
        parcel.writeString(earnDate)
        parcel.writeString(longDescUnearned)
        parcel.writeInt(count)
        parcel.writeString(awardFrequencyText)
        parcel.writeInt(progressMin)
        parcel.writeInt(progressPercentage)
        // popupTitle and popupDesc occupy the last two slots. A field appended here must also be
        // appended at the end of the constructor call in createFromParcel.
        parcel.writeString(popupTitle)
        parcel.writeString(popupDesc)
    }

    companion object CREATOR : Parcelable.Creator<BadgeModel> {
        override fun createFromParcel(parcel: Parcel): BadgeModel {
            // Each String read with !! throws NullPointerException if the parcel holds null in
            // that slot, for example when the read order has drifted from the write order.
            return BadgeModel(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        /**
         * Used by the framework to build typed arrays; every slot starts as null.
         */
        override fun newArray(size: Int): Array<BadgeModel?> {
            return arrayOfNulls(size)
        }
    }

}
