/*
 * Declares the contract for email sign-in: the presenter takes credentials, and the view receives
 * a Cognito session, a boarding step or a failure.
 */
package com.galtavik.paction.amazonUserPoolRegisterUser.login;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.galtavik.paction.socialbase.SocialContract;
import com.galtavik.paction.splash.SplashActivity;
import com.galtavik.paction.utils.BasePresenter;

public interface Login {

    interface View extends SocialContract.SocialView {
        /**
         * Redeclared from the social view so login code can route the user onward through this
         * contract.
         */
        @Override
        void onNeedBoarding(SplashActivity.NEXT next);

        void onSuccessFulLogin(CognitoUserSession userSession);

    }

    interface Presenter extends BasePresenter {

        /**
         * Signs in with email and password.
         */
        void performLogin(final String email, final String password);
    }
}
