/*
 * Describes one challenge and makes it Parcelable: schedule strings, type, cadence and category,
 * numeric targets, milestones, and nested copy and image objects. writeToParcel emits the six
 * strings first, then writes each nullable non-string field behind a 1/0 presence flag, and the
 * parcel constructor reads them in exactly that order. ChallengeCopy, ChallengeImages and each
 * Milestone are written inline through their own writeToParcel, so any change to those layouts
 * also shifts what this class reads.
 */
package com.galtavik.paction.dataModel

import android.os.Parcel
import android.os.Parcelable

class Challenges(
    val id:String?,
    var launch_at:String?,
    var end_at:String?,
    val challenge_type:String?,
    val challenge_cadence:String?,
    val challenge_category:String?,
    val target_value:Int?,
    val max_group_size:Int?,
    val milestones:ArrayList<Milestone>?,
    val copy: ChallengeCopy?,
    val images:ChallengeImages?
):Parcelable {

    // Nullable values are preceded by a presence flag (1 = present, 0 = null)
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt()!=0) parcel.readInt() else null,
        if (parcel.readInt()!=0) parcel.readInt() else null,
        if (parcel.readInt()!=0) parcel.readInt().run {
            // The int after the flag sets both the list's initial capacity and the loop count. For
            // example, the stream 1, 2, A, B gives a two-element list holding A then B, while a
            // leading 0 gives null and reads nothing more.
            ArrayList<Milestone>(this).apply {
                repeat(this@run) {
                    add(Milestone.CREATOR.createFromParcel(parcel))
                }
            }
        } else null,
        if (parcel.readInt()!=0) ChallengeCopy.createFromParcel(parcel) else null,
        if (parcel.readInt()!=0) ChallengeImages.createFromParcel(parcel) else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(launch_at)
        parcel.writeString(end_at)
        parcel.writeString(challenge_type)
        parcel.writeString(challenge_cadence)
        parcel.writeString(challenge_category)
        // For example, a target_value of 5 writes 1 then 5, while null writes a single 0.
        target_value?.let{
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run {parcel.writeInt(0)}
        max_group_size?.let{
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run {parcel.writeInt(0)}
        milestones?.let{
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach{
                child ->
                child.writeToParcel(parcel,0)
            }
        } ?: run { parcel.writeInt(0)}
        copy?.let{
            parcel.writeInt(1)
            it.writeToParcel(parcel,0)
        } ?: run {parcel.writeInt(0)}

        images?.let{
            parcel.writeInt(1)
            it.writeToParcel(parcel,0)
        } ?: run {parcel.writeInt(0)}
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Challenges> {
        override fun createFromParcel(parcel: Parcel): Challenges {
            return Challenges(parcel)
        }

        override fun newArray(size: Int): Array<Challenges?> {
            return arrayOfNulls(size)
        }

    }
}
