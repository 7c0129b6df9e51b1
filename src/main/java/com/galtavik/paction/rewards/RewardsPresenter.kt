/*
 * Links the rewards view to RewardsRepo and EmailVerificationRepo, and also acts as the presenter
 * for the email verification banner. RewardsRepo is built with this presenter, and the load
 * callbacks pass draws, rewards and notifications to the view unchanged. The spinner appears on
 * construction and is hidden in onLoadFinished. unsubscribe cancels work in both repos.
 */
package com.galtavik.paction.rewards

import com.galtavik.paction.core.entities.User
import com.galtavik.paction.core.services.CallbackResult
import com.galtavik.paction.customview.emailverification.EmailVerificationRepo
import com.galtavik.paction.customview.emailverification.EmailVerificationViewPresenter
import com.galtavik.paction.dataModel.DrawModel
import com.galtavik.paction.dataModel.NotificationModel
import com.galtavik.paction.dataModel.RewardModel

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RewardsPresenter(private val mView: RewardsContract.View) : RewardsContract.Presenter, EmailVerificationViewPresenter {

    private val mRepo: RewardsRepo = RewardsRepo(this)
    private val emailRepo = EmailVerificationRepo()

    init {
        // The spinner shows as soon as the presenter exists, before any data arrives.
        mView.showSpinner()
    }

    override fun unsubscribe() {
        mRepo.cancelCall()
        emailRepo.cancel()
    }

    override fun onDrawsLoaded(draws: List<DrawModel>) {
        mView.showDraws(draws)
    }

    override fun onRewardsLoaded(rewards: List<RewardModel>) {
        mView.showRewards(rewards)
    }

    override fun onLoadFinished(){
        mView.disappearSpinner()
        mView.onLoadFinished()
    }

    override fun onResendEmail() {
        mView.showSpinner()
        // The spinner hides on either outcome; any HTTP response, error status included, also
        // shows the resend dialog.
        emailRepo.requestResend(object: Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                mView.disappearSpinner()
            }

            override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                mView.disappearSpinner()
                mView.showResendEmailDialog()
            }
        })
    }

    override fun refreshUser() {
        // A successful fetch updates the banner; on failure the banner is left unchanged.
        emailRepo.refreshUser(object: CallbackResult<User> {
            override fun onSuccess(value: User) {
                mView.updateEmailVerificationUI(value)
            }

            override fun onFailure(e: Exception) {
                //ToDo: Handle in case of error
            }
        })
    }

    override fun onChangeEmail() {
        mView.goToChangeEmail()
    }

    override fun onNotificationReceived(data: NotificationModel?) {
        // Null is passed on as well, and the view hides the count banner for it.
        mView.updateNotification(data)
    }

    override fun onDismissVerification() {
        //Do Nothing
    }


}
