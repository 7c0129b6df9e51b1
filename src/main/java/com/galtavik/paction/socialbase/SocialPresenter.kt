/*
 * Drives social sign-up through CognitoService and keeps a record of which Cognito auth is current
 * in the given SharedPreferences. The stored choice is read back at construction and written on
 * every pause. onResume hands the returned intent's URI to the current auth so it can fetch
 * tokens. A successful Facebook or Google sign-in starts the QA flow check, and the listener
 * forwards its outcomes to the view.
 */
package com.galtavik.paction.socialbase

import android.content.Intent
import android.content.SharedPreferences

import com.amazonaws.mobileconnectors.cognitoauth.Auth
import com.galtavik.paction.boarding.boardingApi.BoardingInterface
import com.galtavik.paction.core.services.CallbackResult
import com.galtavik.paction.core.services.CognitoService
import com.galtavik.paction.core.services.UserService
import com.galtavik.paction.splash.SplashActivity

open class SocialPresenter (private val view: SocialContract.SocialView, private val cognitoPref: SharedPreferences) : SocialContract.SocialPresenter {

    private val TAG = "SocialPresenter"

    private val FB_KEY = "FB"
    private val Google_KEY = "G"
    /**
     * The stored value is FB_KEY or Google_KEY, or an empty string when the current auth matches
     * neither.
     */
    private val CURRENT_AUTH_KEY = "currentAuthString"

    init {
        loadCurrentAuth()
    }

    internal var listener: BoardingInterface = object : BoardingInterface {
        override fun onNeedBoarding(next: SplashActivity.NEXT) {
            view.onNeedBoarding(next)
        }

        override fun onQAFailed(e: Exception) {
            view.onFailure(e)
        }

        override fun onQAFailed(message: String) {
            view.onFailure(message)
        }
    }

    private fun loadCurrentAuth() {
        val auth : String? = cognitoPref.getString(CURRENT_AUTH_KEY, null)
        auth?.let {
            var currentAuth : Auth? = null
            // Any other stored value, such as the empty string, sets the current auth to null.
            if (it == FB_KEY) {
                currentAuth = CognitoService.getFacebookAuth()
            } else if (it == Google_KEY) {
                currentAuth = CognitoService.getGoogleAuth()
            }
            CognitoService.setCurrentAuth(currentAuth)
        }
    }

    private fun saveCurrentAuth() {
        val editor = cognitoPref.edit()
        val currentAuth = CognitoService.getCurrentAuth()
        // The key is chosen by comparing the current auth with the Facebook and Google instances
        // from CognitoService.
        editor.putString(CURRENT_AUTH_KEY, if (currentAuth == CognitoService.getFacebookAuth()) FB_KEY
        else if (currentAuth == CognitoService.getGoogleAuth()) Google_KEY else "").apply()
    }

     override fun onResume(intent: Intent?) {
        val uri = intent?.data
        uri?.let {
            // Tokens are only requested when a sign-in flow has set a current auth.
            if (CognitoService.getCurrentAuth() != null) {
                CognitoService.getCurrentAuth().getTokens(it)
            }
        }
    }

     override fun onPause() {
        saveCurrentAuth()
    }

     override fun performSignupFb() {
        CognitoService.facebookSignIn(SocialCallback())
    }

     override fun performSignupGoogle() {
        CognitoService.googleSignIn(SocialCallback())
    }

    inner class SocialCallback : CallbackResult<Void> {
        override fun onSuccess(value: Void?) {
            UserService.getInstance().checkQAFlow(listener)
        }

        override fun onFailure(e: Exception?) {
            view.onFailure(e)
        }
    }
}
