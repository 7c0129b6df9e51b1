/*
 * Holds six image reference strings for a challenge (banner, modal, icon and three onboarding
 * sections) and makes them Parcelable. Values go into the parcel in declaration order, and the
 * parcel constructor reads them back by position, so both sides must list the fields the same way.
 */
package com.galtavik.paction.dataModel

import android.os.Parcel
import android.os.Parcelable

class ChallengeImages(val banner_image:String?,
                      val modal_image:String?,
                      val icon_image:String?,
                      val onboarding_section01_image:String?,
                      val onboarding_section02_image:String?,
                      val onboarding_section03_image:String?):Parcelable {
    /**
     * The six sequential reads mirror the six writes in writeToParcel; a mismatch in count shifts
     * every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Null entries are written as nulls and keep their position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(banner_image)
        parcel.writeString(modal_image)
        parcel.writeString(icon_image)
        parcel.writeString(onboarding_section01_image)
        parcel.writeString(onboarding_section02_image)
        parcel.writeString(onboarding_section03_image)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChallengeImages> {
        override fun createFromParcel(parcel: Parcel): ChallengeImages {
            return ChallengeImages(parcel)
        }

        override fun newArray(size: Int): Array<ChallengeImages?> {
            return arrayOfNulls(size)
        }
    }


}
