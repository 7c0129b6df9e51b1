/*
 * Pairs the sign-up screen, told once registration and sign-in finish, with a presenter that
 * registers users.
 */
package com.galtavik.paction.amazonUserPoolRegisterUser.signup

import com.galtavik.paction.socialbase.SocialContract

class SignUpContract {
    interface View : SocialContract.SocialView {
        fun onLoginSuccessFul()
    }

    interface Presenter : SocialContract.SocialPresenter {
        fun performRegisterUser(email: String, firstName: String, lastName: String, password: String)
    }
}
