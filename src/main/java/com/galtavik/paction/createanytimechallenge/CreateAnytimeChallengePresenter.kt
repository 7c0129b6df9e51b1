/*
 * Forwards each view request to its repo and each repo result back to the view, with no logic of
 * its own. It builds its own repo and passes itself in, so the repo's asynchronous callbacks land
 * here and are relayed unchanged.
 */
package com.galtavik.paction.createanytimechallenge

import com.galtavik.paction.dataModel.AnytimeChallengeBody
import com.galtavik.paction.dataModel.AnytimeChallenges
import com.galtavik.paction.dataModel.GroupModelWithChallengeArray

class CreateAnytimeChallengePresenter(val createChallengeView: CreateAnytimeChallengeContract.View) :
    CreateAnytimeChallengeContract.Presenter {

    /**
     * Built during construction with this presenter as the callback target. A presenter owns
     * exactly one repo.
     */
    private val createChallengeRepo = CreateAnytimeChallengeRepo(this)

    override fun createdAnytimeChallenge(challengeObject: AnytimeChallenges) {
        createChallengeView.createdAnytimeChallenge(challengeObject)
    }

    override fun createChallenge(challengeBody: AnytimeChallengeBody) {
        createChallengeRepo.createChallenge(challengeBody)
    }

    override fun onFailedCreationOfChallenge(errMsg: String?) {
        createChallengeView.onFailedCreationOfChallenge(errMsg)
    }

    override fun getGroupByUserId(userId: Int?) {
        // A null userId makes the repo skip the request, so the view gets neither success nor
        // failure.
        createChallengeRepo.getGroupByUserId(userId)
    }

    override fun onGroupDetailsLoaded(groupObjectWithChallengeArray: GroupModelWithChallengeArray) {
        createChallengeView.onGroupDetailsLoaded(groupObjectWithChallengeArray)
    }

}
