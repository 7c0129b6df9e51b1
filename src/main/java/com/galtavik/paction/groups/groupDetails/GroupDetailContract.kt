/*
 * Declares the view, presenter and repo roles for the group detail screen. Leave and load requests
 * go from presenter to repo, and leave results come back through the presenter to the view. The
 * detail load carries an optional join-group view, header holder and dashboard fragment as
 * possible receivers of the result.
 */
package com.galtavik.paction.groups.groupDetails

import com.galtavik.paction.dashboard.DashBoardFragment
import com.galtavik.paction.dashboard.vh.HeaderVH
import com.galtavik.paction.groups.joinGroup.JoinGroupContract

class GroupDetailContract {
    interface View {
        fun onLeaveGroup()
        fun onSuccessLeaveGroup()
        fun onFailureOfLeavingGroup(message: String?)

    }

    interface Presenter {
        fun onLeaveGroup(memberId: String)
        fun onSuccessLeaveGroup()
        fun onFailureOfLeavingGroup(message: String?)
        fun getGroupsDetails(
            userId: Int,
            isFromJoinGroup: Boolean,
            joinGroupActivityInstance: JoinGroupContract.View?,
            headerVH: HeaderVH?,
            dashBoardFragment: DashBoardFragment?
        )

    }

    interface Repo {
        fun onLeaveGroup(memberId: String)
        fun getGroupByUserId(
            userId: Int,
            isFromJoinGroup: Boolean,
            joinGroupActivityInstance: JoinGroupContract.View?,
            headerVH: HeaderVH?,
            dashBoardFragment: DashBoardFragment?
        )

    }


}
