/*
 * Connects the badges screen to BadgesRepo and EmailVerificationRepo. Repo results come back
 * through onBadgesLoaded, onGetBadgesFailure, receiveNotification and disappearSpinner, and the
 * presenter passes them on to the view. View actions start email refresh or resend requests.
 * Loading starts as soon as the presenter is built, and unsubscribe cancels the pending requests
 * of both repos.
 */
package com.galtavik.paction.badges

import com.galtavik.paction.core.entities.User
import com.galtavik.paction.core.services.CallbackResult
import com.galtavik.paction.customview.emailverification.EmailVerificationRepo
import com.galtavik.paction.customview.emailverification.EmailVerificationViewPresenter
import com.galtavik.paction.dataModel.BadgeModel
import com.galtavik.paction.dataModel.NotificationModel
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BadgesPresenter(private val mView: BadgesContract.View) : BadgesContract.Presenter, EmailVerificationViewPresenter {

    /**
     * Building BadgesRepo starts the user request from its constructor, so loading begins during
     * this field's initialisation, before the init block shows the spinner.
     */
    private var mRepo: BadgesRepo = BadgesRepo(this)
    private val emailRepo = EmailVerificationRepo()

    init {
        mView.showSpinner()
    }

    //-- repo callbacks

    override fun onBadgesLoaded(badges: List<BadgeModel>) {
        mView.showBadges(badges)
        mView.disappearSpinner()
    }

    //-- view callbacks

    override fun unsubscribe() {
        mRepo.cancelCall()
        emailRepo.cancel()
    }

    override fun refreshUser() {
        emailRepo.refreshUser(object : CallbackResult<User> {
            override fun onSuccess(value: User) {
                mView.updateEmailVerificationUI(value)
            }

            override fun onFailure(e: Exception) {}
        })
    }

    override fun onResendEmail() {
        mView.showSpinner()
        emailRepo.requestResend(object : Callback<ResponseBody>{
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                mView.disappearSpinner()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                mView.disappearSpinner()
                mView.showResendEmailDialog()
            }
        })
    }

    override fun onChangeEmail() {
        mView.goToChangeEmail()
    }

    override fun onDismissVerification() {
        /* no op */
    }

    override fun receiveNotification(data: NotificationModel) {
        mView.updateNotification(data)
    }

    /* --- handling errors --- */
    override fun onGetBadgesFailure() {
        mView.disappearSpinner()
        mView.showErrorDialog()
    }

    /**
     * Unlike the load and error callbacks, this path also re-enables the nav bar; the repo uses it
     * when the user or badge request fails.
     */
    override fun disappearSpinner() {
        mView.disappearSpinner()
        mView.enableNavBar()
    }
}
