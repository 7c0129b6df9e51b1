/*
 * Connects the group detail view to a GroupDetailsRepo that it creates for itself. Leave and
 * detail requests are forwarded to the repo unchanged, and the repo reports the leave result back
 * here, where it is passed on to the view.
 */
package com.galtavik.paction.groups.groupDetails

import com.galtavik.paction.dashboard.DashBoardFragment
import com.galtavik.paction.dashboard.vh.HeaderVH
import com.galtavik.paction.groups.joinGroup.JoinGroupContract

class GroupDetailPresenter(private val groupDetailView: GroupDetailContract.View) : GroupDetailContract.Presenter  {
    /**
     * The repo is given this presenter so it can call onSuccessLeaveGroup or
     * onFailureOfLeavingGroup when the request finishes.
     */
    private val groupDetailRepo : GroupDetailsRepo = GroupDetailsRepo(this)

    /**
     * This value is passed through unchanged as the repo's memberId argument.
     */
    override fun onLeaveGroup(memberId: String) {
        groupDetailRepo.onLeaveGroup(memberId)
    }

    override fun onSuccessLeaveGroup() {
        groupDetailView.onSuccessLeaveGroup()
    }

    override fun getGroupsDetails(
        userId: Int,
        isFromJoinGroup: Boolean,
        joinGroupActivityInstance: JoinGroupContract.View?,
        headerVH: HeaderVH?,
        dashBoardFragment: DashBoardFragment?
    ) {
        // All receivers are passed through unchanged; delivering the loaded group to them is left
        // to the repo.
        groupDetailRepo.getGroupByUserId(
            userId,
            isFromJoinGroup,
            joinGroupActivityInstance,
            headerVH,
            dashBoardFragment
        )
    }

    override fun onFailureOfLeavingGroup(message: String?) {
        groupDetailView.onFailureOfLeavingGroup(message)
    }



}
