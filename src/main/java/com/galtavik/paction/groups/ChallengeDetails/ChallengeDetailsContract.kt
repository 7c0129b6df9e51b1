/*
 * Declares the interfaces that link the challenge-detail view, presenter and repo: a cancel
 * request flows toward the repo, and its outcome flows back.
 */
package com.galtavik.paction.groups.ChallengeDetails

class ChallengeDetailsContract {
    interface Repo{
        fun cancelChallenge(challengeId: String)
    }
    interface Presenter{
        fun cancelChallenge(challengeId: String)
        fun onSuccessCancelChallenge()
        fun onFailureOfCancelChallenge(message: String)
    }
    interface View{
        fun onSuccessCancelChallenge()
        fun onFailureOfCancelChallenge(message: String)

    }
}
