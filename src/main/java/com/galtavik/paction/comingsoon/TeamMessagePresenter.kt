/*
 * Relays a leave-group request from the TeamMessagePrechallenge screen to TeamMessageRepo and
 * passes the repo's success or failure back to that screen. The repo is built with this presenter
 * so it can call back.
 */
package com.galtavik.paction.comingsoon

class TeamMessagePresenter(private val teamDetailView : TeamMessagePrechallenge) : TeamMessageContract.Presenter {

    private val teamMessageRepo = TeamMessageRepo(this)

    override fun onLeaveGroup(memberId: String) {
        teamMessageRepo.onLeaveGroup(memberId)
    }

    override fun onSuccessLeaveGroup() {
        teamDetailView.onSuccessLeaveGroup()
    }

    override fun onFailureOfLeavingGroup(message: String?) {
        teamDetailView.onFailureOfLeavingGroup(message)
    }

}
