/*
 * Flattens a group record, with its member list and its optional challenge list, invite list and
 * size limit, into an Android Parcel and rebuilds it from one. writeToParcel and the Parcel
 * constructor walk the fields in the same fixed order, and CREATOR is the entry point the
 * framework calls to rebuild the object. Each nested element is handled by its own type's
 * writeToParcel and CREATOR. The nullable lists and the size limit are each preceded by a 1/0
 * presence flag; the member list has no flag.
 */
package com.galtavik.paction.dataModel

import android.os.Parcel
import android.os.Parcelable

class GroupModelWithChallengeArray (
    val id:                         String,
    val name:                       String,
        var group_challenges:           ArrayList<GroupChallenges>?,
    val group_members:              ArrayList<Members>,
        var group_invites:              ArrayList<InviteCode>?,
        var max_group_size:             Int?
    ) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one side must be
     * mirrored on the other, or every later read lands on the wrong value. The !! on id and name
     * throws if a null string was stored.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            if (parcel.readInt() != 0) {
                val listSize = parcel.readInt()
                val challenges:ArrayList<GroupChallenges> = ArrayList(listSize)
                for(item in 0 until listSize) {
                    challenges.add(GroupChallenges.CREATOR.createFromParcel(parcel))
                }
                challenges
            } else {
                null
            },
            parcel.readInt().let { listSize ->
                ArrayList<Members>(listSize).apply {
                    for (item in 0 until listSize) {
                        this.add(Members.CREATOR.createFromParcel(parcel))
                    }
                }
            },
            if (parcel.readInt() != 0) {
                val listSize = parcel.readInt()
                val invites:ArrayList<InviteCode> = ArrayList(listSize)
                for(item in 0 until listSize) {
                    invites.add(InviteCode.CREATOR.createFromParcel(parcel))
                }
                invites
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
        parcel.writeString(name)
        // group_challenges is a var, so it does not smart-cast after the null check, which is why
        // !! appears on the following lines.
        if (group_challenges != null) {
            parcel.writeInt(1)
            parcel.writeInt(group_challenges!!.size)
            for (challenge in group_challenges!!) {
                challenge.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        // The count is written unconditionally, to match the constructor's unflagged read.
        parcel.writeInt(group_members.size)
        for (member in group_members.asIterable()) {
            member.writeToParcel(parcel, 0)
        }
        if (group_invites != null) {
            parcel.writeInt(1)
            parcel.writeInt(group_invites!!.size)
            for (invite in group_invites!!) {
                invite.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (max_group_size != null) {
            parcel.writeInt(1)
            parcel.writeInt(max_group_size!!)
        } else {
            parcel.writeInt(0)
        }
    }


    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GroupModelWithChallengeArray> {
            override fun createFromParcel(parcel: Parcel): GroupModelWithChallengeArray {
                return GroupModelWithChallengeArray(parcel)
            }

            // Returns an all-null array of the requested size for the framework to fill.
            override fun newArray(size: Int): Array<GroupModelWithChallengeArray?> {
                return arrayOfNulls(size)
            }
        }
    }
}
