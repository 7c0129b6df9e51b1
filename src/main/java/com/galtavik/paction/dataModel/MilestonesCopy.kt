/*
 * Holds ten nullable text fields for a milestone and writes them to or reads them from an Android
 * Parcel. No flags are used, because writeString and readString carry nulls directly. Milestone
 * embeds this record inline behind its own presence flag, so any change to the field count here
 * changes where Milestone's later fields begin.
 */
package com.galtavik.paction.dataModel

import android.os.Parcel
import android.os.Parcelable

class MilestonesCopy(
    val title: String?,
    val about_title:    String?,
    val about_body:     String?,
    val landmark_name:  String?,
    val modal_title:    String?,
    val modal_subtitle: String?,
    val modal_body:     String?,
    val modal_learn_more: String?,
        var search_text:      String?,
        val currently_in_text: String?
):Parcelable {
    /**
     * Reads the ten strings by position, in writeToParcel's order, ending with search_text and
     * then currently_in_text. Adding or dropping a field on only one side shifts everything
     * Milestone reads afterward.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(), parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(about_title)
        parcel.writeString(about_body)
        parcel.writeString(landmark_name)
        parcel.writeString(modal_title)
        parcel.writeString(modal_subtitle)
        parcel.writeString(modal_body)
        parcel.writeString(modal_learn_more)
        parcel.writeString(search_text)
        parcel.writeString(currently_in_text)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MilestonesCopy> {
            override fun createFromParcel(parcel: Parcel): MilestonesCopy {
                return MilestonesCopy(parcel)
            }

            override fun newArray(size: Int): Array<MilestonesCopy?> {
                return arrayOfNulls(size)
            }
        }
    }
}
