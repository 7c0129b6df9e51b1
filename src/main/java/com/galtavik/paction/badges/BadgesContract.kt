/*
 * Declares the badges screen's contract as three nested interfaces: a repository that can cancel
 * its pending call, a presenter that receives load results and notifications, and a view that the
 * presenter drives.
 */
package com.galtavik.paction.badges

import com.galtavik.paction.core.entities.User
import com.galtavik.paction.dataModel.BadgeModel
import com.galtavik.paction.dataModel.NotificationModel

interface BadgesContract {

    interface Repo {
        fun cancelCall()
    }

    /**
     * The presenter is told of load success or failure and forwards user, spinner and notification
     * updates to the View.
     */
    interface Presenter {
        fun onBadgesLoaded(badges: List<BadgeModel>)
        fun refreshUser()
        fun disappearSpinner()
        fun onGetBadgesFailure()
        fun unsubscribe()
        fun receiveNotification(data: NotificationModel)
    }

    interface View {
        fun goToChangeEmail()
        fun showResendEmailDialog()
        fun showErrorDialog()
        fun enableNavBar()
        fun disappearSpinner()
        fun showBadges(badges: List<BadgeModel>)
        fun showSpinner()
        fun updateEmailVerificationUI(user: User)
        fun updateNotification(data: NotificationModel)
    }
}
