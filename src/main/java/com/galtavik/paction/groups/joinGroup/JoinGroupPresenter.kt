/*
 * Relays join-group work between a view and a JoinGroupRepo: onJoinGroup goes down to the repo,
 * and every other override passes its argument straight to the matching view method.
 */
package com.galtavik.paction.groups.joinGroup

import com.galtavik.paction.dataModel.GroupModel
import com.galtavik.paction.dataModel.JoinGroupModel

class JoinGroupPresenter(val joinGroupView: JoinGroupContract.View) : JoinGroupContract.Presenter
{
  // Built with this presenter as its callback target, so the repo exists as soon as the presenter
  // does and reports only to it.
  val joinGroupRepo: JoinGroupRepo = JoinGroupRepo(this)

  override fun onJoinGroup(joinGroupObject: JoinGroupModel)
  {
    joinGroupRepo.onJoinGroup(joinGroupObject)
  }

  override fun onJoiningGroup()
  {
    joinGroupView.onJoiningGroup()
  }

  override fun navigateToChallengeScreen(groupObject: GroupModel?)
  {
    joinGroupView.navigateToChallengeScreen(groupObject)
  }

  override fun onFailedLoadingDetails(error: String?)
  {
    joinGroupView.onFailedLoadingDetails(error)
  }

  override fun onFailedJoining(errorMessageResCode: Int)
  {
    joinGroupView.onFailedJoining(errorMessageResCode)
  }

  override fun onExceptionJoiningGroup(exceptionMessage: String?)
  {
    joinGroupView.onExceptionJoiningGroup(exceptionMessage)
  }
}
