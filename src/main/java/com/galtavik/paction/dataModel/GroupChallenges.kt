/*
 * Holds one group challenge with its counters, schedule, creator, milestone, three result lists,
 * copy and images, and moves it across a Parcel as one flat sequence. writeToParcel puts every
 * nullable non-string field behind an int presence marker: 1 followed by the data, or 0 alone.
 * createFromParcel, reached through the CREATOR companion, consumes that sequence in the same
 * order. Nested values call their own writeToParcel and creators, so their layouts are embedded
 * inline with no length prefix. Each one must read back exactly what it wrote, or the fields after
 * it fall out of line.
 */
package com.galtavik.paction.dataModel

import android.os.Parcel
import android.os.Parcelable

class GroupChallenges(val id: String?,
                      val steps: Int?,
                      val active_minutes: Int?,
                      var move_minutes: Int?,
                      val sync_pending: Boolean?,
                      val challenge_id: String?,
                      val challenge_type: String?,
                      val challenge_category: String?,
                      val challenge_cadence: String?,
                      var challenge__launch_at : String?,
                      var challenge__end_at  : String?,
                      val challenge__target_value : Int?,
                      val challenge__max_group_size: Int?,
                      val challenge__created_by: CreatedBy?,
                      val challenge__created_at: String?,
                      val current_milestone: Milestone?,
                      var achievements: ArrayList<Achievements>?,
                      val leaderboard: ArrayList<LeaderBoard>?,
                      var cumulative_leaderboard: ArrayList<CumulativeLeaderBoard>?,
                      var copy: ChallengeCopy?,
                      var images: ChallengeImages?): Parcelable {
    /**
     * Returns 0 because nested objects write into this same parcel rather than reporting contents
     * of their own.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The !! throws if the parcel is null; after it, Kotlin smart-casts parcel to non-null for the
     * rest of the method.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel!!.writeString(id)
        if (steps != null) {
            parcel.writeInt(1)
            parcel.writeInt(steps)
        } else {
            parcel.writeInt(0)
        }
        if (active_minutes != null) {
            parcel.writeInt(1)
            parcel.writeInt(active_minutes)
        } else {
            parcel.writeInt(0)
        }
        // move_minutes is a var, so Kotlin cannot smart-cast it after the null check, which is why
        // it is asserted again with !!.
        if (move_minutes != null) {
            parcel.writeInt(1)
            parcel.writeInt(move_minutes!!)
        } else {
            parcel.writeInt(0)
        }
        // A nullable Boolean takes two ints, a marker and then 1 or 0, so true is 1,1, false is
        // 1,0 and null is a single 0; the reader maps the second int back with != 0.
        if (sync_pending != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (sync_pending) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(challenge_id)
        parcel.writeString(challenge_type)
        parcel.writeString(challenge_category)
        parcel.writeString(challenge_cadence)
        parcel.writeString(challenge__launch_at)
        parcel.writeString(challenge__end_at)
        if (challenge__target_value != null) {
            parcel.writeInt(1)
            parcel.writeInt(challenge__target_value)
        } else {
            parcel.writeInt(0)
        }
        if (challenge__max_group_size != null) {
            parcel.writeInt(1)
            parcel.writeInt(challenge__max_group_size)
        } else {
            parcel.writeInt(0)
        }
        // The creator's data follows the marker directly, with nothing recording its size, so the
        // reader must hand the parcel to CreatedBy at exactly this position.
        if(challenge__created_by != null) {
            parcel.writeInt(1)
                challenge__created_by.writeToParcel(parcel,0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(challenge__created_at)
        if(current_milestone != null) {
            parcel.writeInt(1)
            current_milestone.writeToParcel(parcel,0)
        } else {
            parcel.writeInt(0)
        }
        // Lists are written as marker 1, the size and then each element, so two achievements give
        // 1,2,a1,a2; a null list is a lone 0, which the reader keeps distinct from an empty list
        // written as 1,0.
        if(achievements != null) {
            parcel.writeInt(1)
            parcel.writeInt(achievements!!.size)
            for(ach in achievements!!) {
                    ach.writeToParcel(parcel,0)

            }
        } else {
            parcel.writeInt(0)
        }
        if(leaderboard != null) {
            parcel.writeInt(1)
            parcel.writeInt(leaderboard.size)
            for(lead in leaderboard) {
                    lead.writeToParcel(parcel,0)

            }
        } else {
            parcel.writeInt(0)
        }
        if(cumulative_leaderboard != null) {
            parcel.writeInt(1)
            parcel.writeInt(cumulative_leaderboard!!.size)
            for(cumlead in cumulative_leaderboard!!) {
                    cumlead.writeToParcel(parcel,0)

            }
        } else {
            parcel.writeInt(0)
        }
        // copy and images are the last two entries, so any field appended after them must also be
        // read at the end of createFromParcel.
        if(copy != null) {
            parcel.writeInt(1)
            copy!!.writeToParcel(parcel,0)
        } else {
            parcel.writeInt(0)
        }
        if(images != null) {
            parcel.writeInt(1)
            images!!.writeToParcel(parcel,0)
        } else {
            parcel.writeInt(0)
        }

    }

    companion object CREATOR : Parcelable.Creator<GroupChallenges> {
        override fun createFromParcel(parcel: Parcel): GroupChallenges {
            // Kotlin evaluates the arguments left to right, and that order is what keeps each read
            // aligned with its matching write; reordering the constructor parameters would
            // scramble the stream.
            return GroupChallenges(parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) CreatedBy.createFromParcel(parcel) else null,
                parcel.readString(),
                if (parcel.readInt() != 0) Milestone.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) {
                    // This count decides how many element reads follow; a count of 0 gives an
                    // empty list and reads nothing further.
                    var size = parcel.readInt()
                    // Capacity is preallocated from the count; the list is filled with a nullable
                    // element type and then cast to the declared type before being passed on.
                    val al =  ArrayList<Achievements?>(size)
                    while (size != 0) {
                        al.add(Achievements.createFromParcel(parcel))
                        size--
                    }
                  al as ArrayList<Achievements>
                } else {
                    null
                },
                if (parcel.readInt() != 0) {
                    // Same count-then-elements layout as the achievements, decoded through the
                    // LeaderBoard CREATOR.
                    var size = parcel.readInt()
                    val al =  ArrayList<LeaderBoard?> (size)
                    while (size != 0) {
                        al.add(LeaderBoard.CREATOR.createFromParcel(parcel))
                        size--
                    }
                    al as ArrayList<LeaderBoard>
                } else {
                    null
                },
                if (parcel.readInt() != 0) {
                    // Same layout again for the cumulative leaderboard, decoded through
                    // CumulativeLeaderBoard.
                    var size = parcel.readInt()
                    val al =  ArrayList<CumulativeLeaderBoard?>(size)
                    while (size != 0) {
                        al.add(CumulativeLeaderBoard.createFromParcel(parcel))
                        size--
                    }
                    al as ArrayList<CumulativeLeaderBoard>
                } else {
                    null
                },
                if (parcel.readInt() != 0) ChallengeCopy.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) ChallengeImages.createFromParcel(parcel) else null )

        }

        /**
         * Gives the framework a typed array of null slots to fill when it unparcels arrays of
         * challenges.
         */
        override fun newArray(size: Int): Array<GroupChallenges?> {
            return arrayOfNulls(size)
        }
    }
}
