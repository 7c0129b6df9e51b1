/*
 * Sorts GroupChallenges by challenge__end_at with the latest first, because right is passed before
 * left; any other element type throws ClassCastException.
 */
package com.galtavik.paction.comingsoon

import com.galtavik.paction.dataModel.GroupChallenges

import kotlin.comparisons.compareValues

class TeamMessagePrechallengeShowPastChallengesComparator<T> : Comparator<T> {
    override fun compare(left: T, right: T): Int = compareValues(
        (right as GroupChallenges).challenge__end_at,
        (left as GroupChallenges).challenge__end_at
    )
}
