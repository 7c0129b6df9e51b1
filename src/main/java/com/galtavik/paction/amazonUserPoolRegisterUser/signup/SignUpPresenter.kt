/*
 * Registers a user with CognitoService and, on success, signs in with the same email and password.
 * The view hears onLoginSuccessFul only after both steps succeed. A failure at either step goes to
 * view.onFailure, so the screen gets one error path for both calls.
 */
package com.galtavik.paction.amazonUserPoolRegisterUser.signup

import android.content.SharedPreferences

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession
import com.galtavik.paction.core.services.CallbackResult
import com.galtavik.paction.core.services.CognitoService
import com.galtavik.paction.socialbase.SocialPresenter

class SignUpPresenter(
    private val view: SignUpContract.View, prefs: SharedPreferences
) : SocialPresenter(view, prefs), SignUpContract.Presenter {

    override fun performRegisterUser(
        email: String,
        firstName: String,
        lastName: String,
        password: String
    ) {
        CognitoService.emailSignUp(
            email,
            firstName,
            lastName,
            password,
            object : CallbackResult<Boolean?> {
                // The Boolean? result is ignored; any success, even a null value, moves on to
                // sign-in.
                override fun onSuccess(value: Boolean?) {
                    performLogin(email, password)
                }

                override fun onFailure(e: Exception) {
                    view.onFailure(e)
                }
            })
    }

    private fun performLogin(email: String, password: String) {
        // Signing in right after sign-up uses the same lowercased email the activity passed in, so
        // both calls target the same account.
        CognitoService.emailSignIn(email, password, object : CallbackResult<CognitoUserSession> {
            override fun onSuccess(value: CognitoUserSession) {
                view.onLoginSuccessFul()
            }

            override fun onFailure(e: Exception) {
                view.onFailure(e)
            }
        })
    }
}
