/*
 * Connects the fitness-tracker view to FitnessTrackerRepo. Each request method shows the spinner
 * and hands the work to the repo. Each result method hides the spinner and passes the outcome to
 * the view. The presenter creates its own repo and passes itself in, so the repo can report
 * results back to it.
 */
package com.galtavik.paction.profile.fitnesstracker

import com.galtavik.paction.core.entities.User

class FitnessTrackerPresenter(val mView: FitnessTrackerContract.View) : FitnessTrackerContract.Presenter {

    private val mRepo = FitnessTrackerRepo(this)

    override fun getUserSub() {
        mView.showSpinner()
        mRepo.getUserSub()
    }

    override fun goToGarminWeb() {
        mView.showSpinner()
        mRepo.goToGarminWeb()
    }
    override fun goToFitbitWeb() {
        mView.showSpinner()
        mRepo.goToFitbitWeb()
    }

    override fun onUrlSuccess(url: String) {
        mView.disappearSpinner()
        mView.onUrlSuccess(url)
    }

    override fun updateSync(before: String, after: String) {
        mView.showSpinner()
        mRepo.updateSync(before, after)
    }

    override fun onSubSuccess(value: User?) {
        mView.disappearSpinner()
        mView.onSubSuccess(value)
    }

    override fun updateSyncSuccess(before: String, after: String) {
        mView.disappearSpinner()
        mView.updateSyncSuccess(before, after)
    }

    /**
     * Repo failures end here, including a missing signed-in user, so the spinner is also cleared
     * when a request fails.
     */
    override fun onFailure(e: Exception?) {
        mView.disappearSpinner()
        mView.onFailure(e)
    }
}
