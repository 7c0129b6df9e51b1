/*
 * Declares the leave-group round trip between the presenter and the repo that performs it.
 */
package com.galtavik.paction.comingsoon

class TeamMessageContract {

    interface Presenter {
        fun onLeaveGroup(memberId: String)
        fun onSuccessLeaveGroup()
        fun onFailureOfLeavingGroup(message: String?)
    }

    interface Repo {
        fun onLeaveGroup(memberId: String)
    }
}
