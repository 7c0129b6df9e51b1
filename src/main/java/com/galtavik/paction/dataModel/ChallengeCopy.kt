/*
 * Carries a challenge's text (a title, a description, three onboarding sections and two rules
 * sections, each with a title and a body) and lets it travel in an Android Parcel. writeToParcel
 * writes the twelve strings in one fixed order, and the parcel constructor reads them back in that
 * same order, so the two lists must stay aligned. CREATOR is the entry point Android uses to
 * rebuild instances.
 */
package com.galtavik.paction.dataModel

import android.os.Parcel
import android.os.Parcelable

class ChallengeCopy(val title:String?,
                    val description:String?,
                    val onboarding_section01_title:String?,
                    val onboarding_section01_body:String?,
                    val onboarding_section02_title:String?,
                    val onboarding_section02_body:String?,
                    val onboarding_section03_title:String?,
                    val onboarding_section03_body:String?,
                    val rules_and_regulations01_title:String?,
                    val rules_and_regulations01_body:String?,
                    val rules_and_regulations02_title:String?,
                    val rules_and_regulations02_body:String?): Parcelable {

    /**
     * Reads are positional: each readString call takes the next value, so adding or reordering a
     * field means changing writeToParcel to match. Null fields come back as null.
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
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Nulls are written too, so every field keeps its slot in the sequence.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(onboarding_section01_title)
        parcel.writeString(onboarding_section01_body)
        parcel.writeString(onboarding_section02_title)
        parcel.writeString(onboarding_section02_body)
        parcel.writeString(onboarding_section03_title)
        parcel.writeString(onboarding_section03_body)
        parcel.writeString(rules_and_regulations01_title)
        parcel.writeString(rules_and_regulations01_body)
        parcel.writeString(rules_and_regulations02_title)
        parcel.writeString(rules_and_regulations02_body)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChallengeCopy> {
        override fun createFromParcel(parcel: Parcel): ChallengeCopy {
            return ChallengeCopy(parcel)
        }

        override fun newArray(size: Int): Array<ChallengeCopy?> {
            return arrayOfNulls(size)
        }
    }

}
