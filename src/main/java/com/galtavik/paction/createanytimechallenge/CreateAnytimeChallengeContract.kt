/*
 * Groups the three interfaces of the create-anytime-challenge screen. Requests go View to
 * Presenter to Repo. Results return Repo to Presenter to View through methods of the same name, so
 * Presenter holds both the request and the callback methods.
 */
package com.galtavik.paction.createanytimechallenge

import com.galtavik.paction.dataModel.AnytimeChallengeBody
import com.galtavik.paction.dataModel.AnytimeChallenges
import com.galtavik.paction.dataModel.GroupModelWithChallengeArray

class CreateAnytimeChallengeContract {

    interface View {
        fun onGroupDetailsLoaded(groupObjectWithChallengeArray: GroupModelWithChallengeArray)
        fun createdAnytimeChallenge(challengeObject: AnytimeChallenges)
        fun onFailedCreationOfChallenge(errMsg: String?)
    }

    interface Presenter {
        fun getGroupByUserId(userId: Int?)
        fun onGroupDetailsLoaded(groupObjectWithChallengeArray: GroupModelWithChallengeArray)
        fun createChallenge(challengeBody: AnytimeChallengeBody)
        fun createdAnytimeChallenge(challengeObject: AnytimeChallenges)
        /**
         * The Repo also calls this when loading group details fails, not only when creation fails.
         */
        fun onFailedCreationOfChallenge(errMsg: String?)
    }

    interface Repo {
        fun getGroupByUserId(userId: Int?)
        fun createChallenge(challengeBody: AnytimeChallengeBody)

    }
}
