/*
 * Represents a group with its challenge, members, invites and size cap. It parcels itself by
 * chaining into GroupChallenges, Members and InviteCode, each of which writes its own data inline.
 * The reads in createFromParcel mirror writeToParcel step for step.
 */
package com.galtavik.paction.dataModel

import android.os.Parcel
import android.os.Parcelable

class GroupModel(var id: String,
                 var name: String,
                 var group_challenges: GroupChallenges?,
                 val group_members: List<Members>,
                 var group_invites: ArrayList<InviteCode>?,
                 var max_group_size: Int?) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * id and name are non-nullable and are written without a marker; the reader asserts both with
     * !! to match.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel!!.writeString(id)
        parcel.writeString(name)
        if(group_challenges != null) {
            parcel.writeInt(1)
            group_challenges!!.writeToParcel(parcel,0)
        } else {
            parcel.writeInt(0)
        }
        // Members has no presence marker because the list is non-null, only the count and then
        // each member, so three members give 3,m1,m2,m3.
        parcel.writeInt(group_members.size)
        for(mem in group_members) {
           mem.writeToParcel(parcel,0)
        }
        // Invites do use a marker, so a null list (a lone 0) and an empty list (1,0) stay distinct
        // after the round trip.
        if(group_invites != null) {
            parcel.writeInt(1)
            parcel.writeInt(group_invites!!.size)
            for(inv in group_invites!!) {
               inv.writeToParcel(parcel,0)
            }
        } else {
            parcel.writeInt(0)
        }
        // max_group_size is the last entry, written as marker 1 and then the value, or 0 alone.
        if (max_group_size != null) {
            parcel.writeInt(1)
            parcel.writeInt(max_group_size!!)
        } else {
            parcel.writeInt(0)
        }

    }

    companion object CREATOR : Parcelable.Creator<GroupModel> {
        override fun createFromParcel(parcel: Parcel): GroupModel {
            // Each !! throws NullPointerException if that string reads back as null.
            return GroupModel(parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() != 0) GroupChallenges.createFromParcel(parcel) else null,
                run {
                    // members are written as a plain count followed by the items
                    var size = parcel.readInt()
                    val al =  ArrayList<Members>(size)
                    while (size != 0) {
                        al.add(Members.CREATOR.createFromParcel(parcel))
                        size--
                    }
                    al
                },
                if (parcel.readInt() != 0) {
                    var size = parcel.readInt()
                    val al =  ArrayList<InviteCode?>(size)
                    while (size != 0) {
                        al.add(InviteCode.CREATOR.createFromParcel(parcel))
                        size--
                    }
                    al as ArrayList<InviteCode>
                } else {
                    null
                },
                if (parcel.readInt() != 0) parcel.readInt() else null )

        }

        /**
         * Gives the framework an array of null slots for unparcelling arrays of groups.
         */
        override fun newArray(size: Int): Array<GroupModel?> {
            return arrayOfNulls(size)
        }
    }
}
