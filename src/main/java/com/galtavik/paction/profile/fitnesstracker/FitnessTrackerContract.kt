/*
 * Declares the two halves of the fitness-tracker screen: the view asks the presenter for sync
 * changes, links and the user's source, and the presenter hands results back through the matching
 * view callbacks such as updateSyncSuccess, onUrlSuccess, onSubSuccess and onFailure.
 */
package com.galtavik.paction.profile.fitnesstracker

import com.galtavik.paction.core.entities.User

interface FitnessTrackerContract {

    interface View {
        fun showSpinner()
        fun disappearSpinner()
        fun updateSyncSuccess(before: String, after: String)
        fun onUrlSuccess(url: String)
        fun onFailure(exception: Exception?)
        fun onSubSuccess(value: User?)
    }

    interface Presenter {
        fun updateSync(before: String, after: String)
        fun updateSyncSuccess(before: String, after: String)
        fun goToFitbitWeb()
        fun goToGarminWeb()
        fun onUrlSuccess(url: String)
        fun onFailure(exception: Exception?)
        fun getUserSub()
        fun onSubSuccess(value: User?)
    }

}
