/*
 * Pairs the callbacks the password-reset screen must implement with the operations it can ask of
 * its presenter. Results never come back as return values; they are always reported through View
 * methods.
 */
package com.galtavik.paction.forgotpassword;

import com.galtavik.paction.splash.SplashActivity;
import com.galtavik.paction.utils.BasePresenter;

public class SetPasswordContract {
    interface View {
        void onChangeFailed(Exception e);
        void onSendPasscodeSuccess();
        void onSuccessFulLogin();
        void onLoginFailed(Exception e);
        void onLoginFailed(String message);
        void onNeedBoarding(SplashActivity.NEXT next);
    }

    interface Presenter extends BasePresenter {
        void sendPasscode(String email);
        void changePassword(String email, String passcode, String password);
        void resendPasscode(String email);
    }
}
