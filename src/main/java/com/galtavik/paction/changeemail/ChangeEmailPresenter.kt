/*
 * Drives the change-email flow: subscribing stores the view and loads the current user into it,
 * proceed posts the new address through the repo while a spinner shows, and unsubscribe detaches
 * the view and cancels the repo. Every view call goes through a nullable reference, so callbacks
 * arriving after unsubscribe do nothing.
 */
package com.galtavik.paction.changeemail

import com.galtavik.paction.core.entities.User
import com.galtavik.paction.core.services.CallbackResult
import com.galtavik.paction.core.services.UserService
import com.galtavik.paction.customview.emailverification.EmailVerificationRepo

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangeEmailPresenter : ChangeEmailContract.Presenter {
    private var ui: ChangeEmailContract.View? = null
    private val repo = EmailVerificationRepo()

    override fun subscribe(view: ChangeEmailContract.View) {
        this.ui = view

        UserService.getInstance().getCurrentUser(object : CallbackResult<User> {
            override fun onSuccess(value: User) {
                ui?.loadUser(value)
            }

            override fun onFailure(e: Exception) {
                ui?.showErrorDialog()
            }
        })
    }

    override fun unsubscribe() {
        this.ui = null
        repo.cancel()
    }

    override fun proceed(newEmail: String?) {
        ui?.showSpinner()

        // A transport failure and a non-successful HTTP response both end in the error dialog,
        // with the spinner hidden first on each path.
        repo.postNewEmailAndResend(newEmail, object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable?) {
                t?.printStackTrace()
                ui?.hideSpinner()
                ui?.showErrorDialog()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>?) {
                ui?.hideSpinner()

                // On success the user is refreshed before any dialog appears, so the success
                // dialog waits until the refresh completes.
                if (response != null && response.isSuccessful) {
                    // refresh user
                    UserService.getInstance().refreshUser(object : CallbackResult<User> {
                        override fun onSuccess(value: User) {
                            ui?.showSuccessDialog()
                        }

                        override fun onFailure(e: Exception) {
                            // The change is reported as done even when the refresh fails
                            ui?.showSuccessDialog()
                        }
                    })

                } else {
                    ui?.showErrorDialog()
                }
            }
        })
    }
}
