package com.galtavik.paction.profile

class ProfilePresenter(private val mView: ProfileContract.View) : ProfileContract.Presenter {

    private val mRepo = ProfileRepo(this)

    /**
     * The spinner is shown after the request starts and is hidden when onUserDeactivated or
     * onDeactivateFailed arrives.
     */
    override fun deactivateUser() {
        mRepo.deactivateUser()
        mView.showLoadingSpinner()
    }

    override fun onUserDeactivated() {
        mView.onUserDeactivated()
        mView.hideLoadingSpinner()
    }

    override fun onDeactivateFailed() {
        mView.hideLoadingSpinner()
        mView.onDeactivateFailed()
    }

    override fun fetchFinished() {
        mView.loadUserInfo()
        mView.hideLoadingSpinner()
    }

    /**
     * The spinner goes up first, and fetchFinished hides it on every refresh outcome.
     */
    override fun refreshUserInfo() {
        mView.showLoadingSpinner()
        mRepo.refreshUserInfo()
    }
}
