/*
 * Parcelable achievement record whose fields are all nullable. writeToParcel and the Parcel
 * constructor must stay in the same field order, or values land in the wrong fields.
 */
package com.galtavik.paction.dataModel

import android.os.Parcel
import android.os.Parcelable

class Achievements(val id: String?,
                   val status: String?,
                   val progress: Int?,
                   val earned_at: String?,
                   val created_at: String?,
                   val updated_at: String?,
                   val milestone: Milestone?) : Parcelable {
    // Nullable fields are preceded by a presence flag (1 = present, 0 = null)
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) Milestone.CREATOR.createFromParcel(parcel) else null) {
    }

    /**
     * Strings are written directly, since writeString accepts null; the order matches the
     * constructor's parameters.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(status)
        if (progress != null) {
            parcel.writeInt(1)
            parcel.writeInt(progress)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(earned_at)
        parcel.writeString(created_at)
        parcel.writeString(updated_at)
        if (milestone != null) {
            parcel.writeInt(1)
            // The milestone is written inline, so Milestone's own read and write order must also
            // stay in step.
            milestone.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * Zero declares that no file descriptors are carried.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion through its CREATOR name when rebuilding instances from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Achievements> {
        override fun createFromParcel(parcel: Parcel): Achievements {
            return Achievements(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<Achievements?> {
            return arrayOfNulls(size)
        }
    }
}
