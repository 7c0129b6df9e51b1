/*
 * Callback for a tapped challenge row, given its item and adapter position.
 */
package com.galtavik.paction.comingsoon

import com.galtavik.paction.dataModel.GroupChallenges

interface OnChallengeItemClickListener {
    fun onItemClick(item: GroupChallenges, position: Int)
}
