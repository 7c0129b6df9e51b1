/*
 * Holds one grouped badge entry, including a list of earn dates and a running badge count, and
 * moves it through an Android Parcel. writeToParcel and createFromParcel walk the same sixteen
 * fields in the same order with no presence markers. Inserting, removing or reordering a field
 * must therefore be done in both.
 */
package com.galtavik.paction.dataModel

import android.os.Parcel
import android.os.Parcelable

class BadgeGroupModel(
    val id: String,
    val type: String,
    val status: String,
    val readStatus: Boolean,
    val title: String,
    val shortDesc: String?,
    val longDesc: String,
    var totalBallots: Int,
    val levelUpMultiplierExpiryDate: String?,
    val earnDatesList: MutableList<String>?,
    var badgeCount: Int,
    val longDescUnearned: String,
    val count: Int,
    val awardFrequencyText: String,
    val progressMin: Int,
    val progressPercentage: Int) : Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(type)
        parcel.writeString(status)
        // readStatus travels as an int, 1 or 0, and any nonzero value reads back as true.
        parcel.writeInt(if (readStatus) 1 else 0)
        parcel.writeString(title)
        parcel.writeString(shortDesc)
        parcel.writeString(longDesc)
        parcel.writeInt(totalBallots)
        parcel.writeString(levelUpMultiplierExpiryDate)
        // writeStringList handles a null list itself, and createStringArrayList returns null for
        // it, so earnDatesList needs no separate marker.
        parcel.writeStringList(earnDatesList)
        parcel.writeInt(badgeCount)
        parcel.writeString(longDescUnearned)
        parcel.writeInt(count)
        parcel.writeString(awardFrequencyText)
        parcel.writeInt(progressMin)
        parcel.writeInt(progressPercentage)
    }

    companion object CREATOR : Parcelable.Creator<BadgeGroupModel> {
        override fun createFromParcel(parcel: Parcel): BadgeGroupModel {
            // Non-null fields are read with !!. A parcel whose string slot holds null, or one
            // written in a different order, throws NullPointerException here.
            return BadgeGroupModel(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString(),
                parcel.createStringArrayList(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<BadgeGroupModel?> {
            return arrayOfNulls(size)
        }
    }


}
