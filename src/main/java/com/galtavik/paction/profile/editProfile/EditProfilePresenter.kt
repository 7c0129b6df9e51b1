package com.galtavik.paction.profile.editProfile

import com.galtavik.paction.dataModel.BoardingQAModel
import com.galtavik.paction.dataModel.UpdatedUser
import com.galtavik.paction.profile.ProfileContract

class EditProfilePresenter(private val mView: ProfileContract.EditProfileView) : ProfileContract.EditProfilePresenter, ProfileContract.EditProfileCallback {

    /**
     * mReq counts requests started and mRes counts successful replies. The view is told of success
     * only when the two match and a save is counted. An error ends the save: mReq starts again from
     * 0 and mRes from minus the replies still due, so those report nothing and the next save
     * matches once they and its own replies are in.
     */
    private var mReq = 0
    private var mRes = 0
    private val mRepo = EditProfileRepo(this)

    override fun updateUser(user: UpdatedUser) {
        mRepo.updateUser(user)
        mView.showLoadingSpinner()
        mReq++
    }

    override fun updateOnboardQA(qas: List<BoardingQAModel>) {
        mRepo.updateQa(qas)
        mView.showLoadingSpinner()
        mReq++
    }

    override fun userUpdated(error: Exception?) {
        error?.let {
            mView.onUpdateFailed()
            mRes += 1 - mReq
            mReq = 0
            mView.hideLoadingSpinner()
            return
        }

        mRes++
        if (mReq > 0 && mRes == mReq) {
            mView.onUserUpdated()
            mView.hideLoadingSpinner()
        }
    }

    override fun qaUpdated(error: Exception?) {
        error?.let {
            mView.onUpdateFailed()
            mRes += 1 - mReq
            mReq = 0
            mView.hideLoadingSpinner()
            return
        }

        mRes++
        if (mReq > 0 && mRes == mReq) {
            mView.onUserUpdated()
            mView.hideLoadingSpinner()
        }
    }
}
