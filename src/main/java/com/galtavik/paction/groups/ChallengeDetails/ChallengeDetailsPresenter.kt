/*
 * Passes cancel requests to a repo that it creates with itself as the callback target. It relays
 * that repo's success or failure callbacks unchanged to the view it was built with.
 */
package com.galtavik.paction.groups.ChallengeDetails

class ChallengeDetailsPresenter(val challengeDetailView: ChallengeDetailsContract.View) :ChallengeDetailsContract.Presenter{
    private val challengeDetailRepo = ChallengeDetailRepo(this@ChallengeDetailsPresenter)
    override fun cancelChallenge(challengeId: String) {
        challengeDetailRepo.cancelChallenge(challengeId)
    }

    override fun onSuccessCancelChallenge() {
        challengeDetailView.onSuccessCancelChallenge()
    }

    override fun onFailureOfCancelChallenge(message: String) {
        challengeDetailView.onFailureOfCancelChallenge(message)
    }

}
