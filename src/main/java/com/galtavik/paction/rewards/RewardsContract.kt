/*
 * Defines the rewards screen's view–presenter–repo contract. The View shows rewards, draws, the
 * spinner, email-verification state and notifications. The Presenter receives loaded data, load
 * completion and notifications, and can refresh the user or unsubscribe. The Repo exposes only
 * cancelCall.
 */
package com.galtavik.paction.rewards

import com.galtavik.paction.core.entities.User
import com.galtavik.paction.dataModel.DrawModel
import com.galtavik.paction.dataModel.NotificationModel
import com.galtavik.paction.dataModel.RewardModel

interface RewardsContract {

    interface View {

        fun showSpinner()
        fun disappearSpinner()
        fun onLoadFinished()
        fun showRewards(rewards: List<RewardModel>)
        fun showDraws(draws: List<DrawModel>)
        fun showResendEmailDialog()
        fun goToChangeEmail()
        fun updateEmailVerificationUI(user: User)
        fun updateNotification(data: NotificationModel?)
    }

    interface Presenter {

        fun onRewardsLoaded(rewards: List<RewardModel>)
        fun onDrawsLoaded(draws: List<DrawModel>)
        fun onLoadFinished()
        fun refreshUser()
        fun unsubscribe()
        fun onNotificationReceived(data: NotificationModel?)
    }

    interface Repo {
        fun cancelCall()
    }
}
