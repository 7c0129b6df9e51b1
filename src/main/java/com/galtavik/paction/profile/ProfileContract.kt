/*
 * Groups the interfaces for the profile screen and the edit-profile screen: views expose spinner
 * control and outcome hooks, presenters start refresh, deactivation and update work, and
 * EditProfileCallback carries update results.
 */
package com.galtavik.paction.profile

import com.galtavik.paction.dataModel.BoardingQAModel
import com.galtavik.paction.dataModel.UpdatedUser

interface ProfileContract {
    interface View {
        fun loadUserInfo()
        fun onUserDeactivated()
        fun onDeactivateFailed()
        fun showLoadingSpinner()
        fun hideLoadingSpinner()
    }

    interface Presenter {
        fun refreshUserInfo()
        fun fetchFinished()
        fun deactivateUser()
        fun onUserDeactivated()
        fun onDeactivateFailed()
    }

    interface EditProfileCallback {
        /**
         * The error defaults to null, so callers may invoke these with no argument.
         */
        fun qaUpdated(error: Exception? = null)
        fun userUpdated(error: Exception? = null)
    }

    interface EditProfilePresenter {
        fun updateUser(user: UpdatedUser)
        fun updateOnboardQA(qas:List<BoardingQAModel>)
    }

    interface EditProfileView {
        fun hideLoadingSpinner()
        fun showLoadingSpinner()
        fun onUpdateFailed()
        fun onUserUpdated()
    }
}
