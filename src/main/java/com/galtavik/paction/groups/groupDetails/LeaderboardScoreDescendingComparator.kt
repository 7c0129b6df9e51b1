/*
 * Orders Members by leaderboard score, highest first, by swapping compareValues' arguments; null
 * scores therefore sort last.
 */
package com.galtavik.paction.groups.groupDetails

import com.galtavik.paction.dataModel.Members
import java.util.Comparator

class LeaderboardScoreDescendingComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            (o2 as Members).leaderboardData?.score,
            (o1 as Members).leaderboardData?.score)

    }
}
