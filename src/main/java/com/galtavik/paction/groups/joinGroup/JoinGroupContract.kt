/*
 * Declares the three-layer contract for joining a group: the view receives load results, join
 * progress and errors, the presenter relays repository outcomes to the view, and the repo performs
 * the join request and reports back through the presenter.
 */
package com.galtavik.paction.groups.joinGroup

import com.galtavik.paction.dataModel.GroupModel
import com.galtavik.paction.dataModel.GroupModelWithChallengeArray
import com.galtavik.paction.dataModel.JoinGroupModel

class JoinGroupContract
{
    interface View
    {
        fun onChallengeGroupsDetailsLoaded(joinGroupDetailsObject: GroupModelWithChallengeArray?)
        fun onFailedLoadingDetails(error: String?)
        fun onJoinGroup()
        fun onJoiningGroup()
        fun navigateToChallengeScreen(groupObject: GroupModel?)
        // The Int is a string resource id, such as R.string.invalidTeamCode, not an HTTP status.
        fun onFailedJoining(errorMessageResCode: Int)
        fun onExceptionJoiningGroup(error: String?)
    }

    interface Presenter
    {
        fun onJoinGroup(joinGroupObject: JoinGroupModel)
        fun onJoiningGroup()
        fun navigateToChallengeScreen(groupObject: GroupModel?)
        fun onFailedJoining(errorMessageResCode: Int)
        fun onExceptionJoiningGroup(exceptionMessage: String?)
        fun onFailedLoadingDetails(error: String?)
    }

    interface Repo
    {
        fun onJoinGroup(joinGroupObject: JoinGroupModel)
    }
}
