/*
 * Carries one challenge record across Android Parcel boundaries: the user's step and minute totals
 * plus nested creator, milestone, achievement, leaderboard, copy and image objects. writeToParcel
 * flattens the fields in a fixed order, and CREATOR.createFromParcel reads them back in that same
 * order, so the two must always change together. Nullable numbers, the flag and nested objects are
 * each preceded by an int presence marker. Nullable strings go through writeString, which carries
 * null on its own.
 */
package com.galtavik.paction.dataModel

import android.os.Parcel
import android.os.Parcelable

class AnytimeChallenges(
    val id: String?,
    val steps: Int?,
    val active_minutes: Int?,
    var move_minutes: Int?,
    val sync_pending: Boolean?,
    val challenge_id: String?,
    val challenge_type: String?,
    var challenge__created_at: String?,
    var challenge__created_by: ChallengeCreatedBy?,
    var challenge__end_at: String?,
    var challenge__launch_at: String?,
    val challenge__target_value: Int?,
    val challenge__max_group_size: Int?,
    val challenge_cadence: String?,
    val challenge_category: String?,
    val current_milestone: Milestone?,
    var achievements: ArrayList<Achievements>?,
    val leaderboard: ArrayList<LeaderBoard>?,
    val cumulative_leaderboard: ArrayList<CumulativeLeaderBoard>?,
    var copy: ChallengeCopy?,
    var images: ChallengeImages?
) : Parcelable{

    /**
     * The write order here is the wire format. Each write must line up with the matching read in
     * createFromParcel, and each nested object's writeToParcel must write exactly what its CREATOR
     * reads, or every later field shifts.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // A present value costs two ints and a null costs one. For example, steps = 500 writes 1
        // then 500, while null writes just 0, and on seeing 0 the reader skips the second read.
        if (steps != null) {
            dest.writeInt(1)
            dest.writeInt(steps)
        } else {
            dest.writeInt(0)
        }
        if (active_minutes != null) {
            dest.writeInt(1)
            dest.writeInt(active_minutes)
        } else {
            dest.writeInt(0)
        }
        if (move_minutes != null) {
            dest.writeInt(1)
            // move_minutes is a var, so Kotlin cannot smart-cast it after the null check, hence
            // the !!. The same applies to the other var fields below.
            dest.writeInt(move_minutes!!)
        } else {
            dest.writeInt(0)
        }
        if (sync_pending != null) {
            dest.writeInt(1)
            // The Boolean is stored as a second int after the presence marker: 1 for true, 0 for
            // false. createFromParcel maps any nonzero value back to true.
            dest.writeInt(if (sync_pending) 1 else 0)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(challenge_id)
        dest.writeString(challenge_type)
        dest.writeString(challenge__created_at)
        if (challenge__created_by != null) {
            dest.writeInt(1)
            // Nested objects are written inline with flags 0 rather than through writeParcelable,
            // so no class name is stored. The reader must therefore call the matching CREATOR
            // directly.
            challenge__created_by!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(challenge__end_at)
        dest.writeString(challenge__launch_at)
        if (challenge__target_value != null) {
            dest.writeInt(1)
            dest.writeInt(challenge__target_value)
        } else {
            dest.writeInt(0)
        }
        if (challenge__max_group_size != null) {
            dest.writeInt(1)
            dest.writeInt(challenge__max_group_size)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(challenge_cadence)
        dest.writeString(challenge_category)
        if (current_milestone != null) {
            dest.writeInt(1)
            current_milestone.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        if (achievements != null) {
            dest.writeInt(1)
            // Lists write the marker, then the size, then each element. An empty list writes 1
            // then 0 and is read back as an empty list, so empty and null stay distinct.
            dest.writeInt(achievements!!.size)
            for (value in achievements!!) {
                value.writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }
        if (leaderboard != null) {
            dest.writeInt(1)
            dest.writeInt(leaderboard.size)
            for (value in leaderboard) {
                value.writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }
        if (cumulative_leaderboard != null) {
            dest.writeInt(1)
            dest.writeInt(cumulative_leaderboard.size)
            for (value in cumulative_leaderboard) {
                value.writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }
        if (copy != null) {
            dest.writeInt(1)
            copy!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        if (images != null) {
            dest.writeInt(1)
            images!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    /**
     * Returning 0 flags no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AnytimeChallenges> {
            override fun createFromParcel(`in`: Parcel): AnytimeChallenges {
                return AnytimeChallenges(
                    `in`.readString(),
                    if (`in`.readInt() != 0) `in`.readInt() else null,
                    if (`in`.readInt() != 0) `in`.readInt() else null,
                    if (`in`.readInt() != 0) `in`.readInt() else null,
                    if (`in`.readInt() != 0) `in`.readInt() != 0 else null,
                    `in`.readString(),
                    `in`.readString(),
                    `in`.readString(),
                    if (`in`.readInt() != 0) ChallengeCreatedBy.CREATOR.createFromParcel(`in`) else null,
                    `in`.readString(),
                    `in`.readString(),
                    if (`in`.readInt() != 0) `in`.readInt() else null,
                    if (`in`.readInt() != 0) `in`.readInt() else null,
                    `in`.readString(),
                    `in`.readString(),
                    if (`in`.readInt() != 0) Milestone.CREATOR.createFromParcel(`in`) else null,
                    if (`in`.readInt() != 0) {
                        // The list is sized from the count read from the parcel. The loop then
                        // calls the element CREATOR once per item, consuming the items in the
                        // order they were written.
                        val size = `in`.readInt()
                        val tmpAchievements = ArrayList<Achievements>(size)
                        var i = 0
                        while (i < size) {
                            tmpAchievements.add(Achievements.CREATOR.createFromParcel(`in`))
                            i++
                        }
                        tmpAchievements
                    } else {
                        null
                    },
                    if (`in`.readInt() != 0) {
                        val size = `in`.readInt()
                        val tmpLeaderboard = ArrayList<LeaderBoard>(size)
                        var i = 0
                        while (i < size) {
                            tmpLeaderboard.add(LeaderBoard.CREATOR.createFromParcel(`in`))
                            i++
                        }
                        tmpLeaderboard
                    } else {
                        null
                    },
                    if (`in`.readInt() != 0) {
                        val size = `in`.readInt()
                        val tmpCumulativeLB = ArrayList<CumulativeLeaderBoard>(size)
                        var i = 0
                        while (i < size) {
                            tmpCumulativeLB.add(CumulativeLeaderBoard.CREATOR.createFromParcel(`in`))
                            i++
                        }
                        tmpCumulativeLB
                    } else {
                        null
                    },
                    if (`in`.readInt() != 0) ChallengeCopy.CREATOR.createFromParcel(`in`) else null,
                    if (`in`.readInt() != 0) ChallengeImages.CREATOR.createFromParcel(`in`) else null
                )
            }

            // Used by the framework to build typed arrays; every slot starts as null.
            override fun newArray(size: Int): Array<AnytimeChallenges?> {
                return arrayOfNulls(size)
            }
        }
    }


}
