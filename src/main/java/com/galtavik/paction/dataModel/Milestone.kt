/*
 * Describes one milestone: its type, begin and end values, sequence number, optional text and
 * image records and an optional progress value. It moves this data through an Android Parcel. Each
 * nullable Int and each nested record is stored as a 1/0 presence flag, followed by the value only
 * when it is present. The Parcel constructor consumes exactly that layout in writeToParcel's
 * order, and MilestonesCopy and MilestoneImages handle their own parts through their writeToParcel
 * and CREATOR.
 */
package com.galtavik.paction.dataModel

import android.os.Parcel
import android.os.Parcelable

class Milestone (
        val id:                     String?,
        val milestone_type:         String?,
        val milestone_begins_at:    Int?,
        val milestone_ends_at:      Int?,
        val sequence_number:        Int?,
            var copy:               MilestonesCopy?,
            var images:             MilestoneImages?,
            var progress:           Int?
):Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) {
                parcel.readInt()
            } else {
                null

            },
            if (parcel.readInt() != 0) {
                parcel.readInt()
            } else {
                null

            },
            if (parcel.readInt() != 0) {
                parcel.readInt()
            } else {
                null

            },
            if (parcel.readInt() != 0) {
                // When present, MilestonesCopy reads its ten strings inline from the same parcel,
                // so they sit between this flag and the images flag.
                MilestonesCopy.CREATOR.createFromParcel(parcel)
            } else {
                null

            },
            if (parcel.readInt() != 0) {
                MilestoneImages.CREATOR.createFromParcel(parcel)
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
        parcel.writeString(milestone_type)

        // milestone_begins_at is a val, so the null check smart-casts it and no !! is needed.
        // copy, images and progress are vars and therefore use !!.
        if(milestone_begins_at != null) {
            parcel.writeInt(1)
            parcel.writeInt(milestone_begins_at)
        } else {
            parcel.writeInt(0)
        }

        if(milestone_ends_at != null) {
            parcel.writeInt(1)
            parcel.writeInt(milestone_ends_at)
        } else {
            parcel.writeInt(0)
        }

        if(sequence_number != null) {
            parcel.writeInt(1)
            parcel.writeInt(sequence_number)
        } else {
            parcel.writeInt(0)
        }

        if(copy != null) {
            parcel.writeInt(1)
            copy!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        if(images != null) {
            parcel.writeInt(1)
            images!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        // Progress is written last, so its flag, plus the value when present, is the final data
        // the constructor reads for this record.
        if(progress != null) {
            parcel.writeInt(1)
            parcel.writeInt(progress!!)
        } else {
            parcel.writeInt(0)
        }


    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Milestone> {
            override fun createFromParcel(parcel: Parcel): Milestone {
                return Milestone(parcel)
            }

            override fun newArray(size: Int): Array<Milestone?> {
                return arrayOfNulls(size)
            }
        }
    }
}
