/*
 * Orders Achievements by milestone sequence number, lowest first; a missing milestone or sequence
 * number sorts first.
 */
package com.galtavik.paction.groups.groupDetails

import com.galtavik.paction.dataModel.Achievements
import java.util.Comparator

class MilestoneSequenceComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            (o1 as Achievements).milestone?.sequence_number,
            (o2 as Achievements).milestone?.sequence_number
        )

    }
}
