/*
 * Holds four nullable image string fields and copies them through an Android Parcel in one fixed
 * order. Nulls pass through writeString and readString unchanged, so no presence flags are needed.
 */
package com.galtavik.paction.dataModel

import android.os.Parcel
import android.os.Parcelable

class MilestoneImages (
        val banner_image: String?,
        val landmark_image: String?,
        val modal_image:  String?,
        val icon_image:   String?
):Parcelable {
    /**
     * The order must match writeToParcel: banner, landmark, modal, then icon. Reordering only one
     * side silently swaps the image values.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(banner_image)
        parcel.writeString(landmark_image)
        parcel.writeString(modal_image)
        parcel.writeString(icon_image)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MilestoneImages> {
            override fun createFromParcel(parcel: Parcel): MilestoneImages {
                return MilestoneImages(parcel)
            }

            override fun newArray(size: Int): Array<MilestoneImages?> {
                return arrayOfNulls(size)
            }
        }
    }
}
