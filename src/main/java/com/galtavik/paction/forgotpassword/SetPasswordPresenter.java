/*
 * Carries out the reset: changePassword submits the passcode and new password, then signs in with
 * the same credentials, then runs the UserService QA flow check. The outcome of each stage goes
 * back to the view. The email and password fields carry the credentials from changePassword to
 * performLogin. sendPasscode and resendPasscode request a new passcode, and their failures also go
 * through onChangeFailed.
 */
package com.galtavik.paction.forgotpassword;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.galtavik.paction.boarding.boardingApi.BoardingInterface;
import com.galtavik.paction.core.services.CallbackResult;
import com.galtavik.paction.core.services.CognitoService;
import com.galtavik.paction.core.services.UserService;
import com.galtavik.paction.splash.SplashActivity;

public class SetPasswordPresenter implements SetPasswordContract.Presenter {

    private SetPasswordContract.View view;
    private String email;
    private String password;

    SetPasswordPresenter(SetPasswordContract.View view) {
        this.view = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {

    }

    @Override
    public void changePassword(String email, String passcode, String password) {
        // Stored before the request because performLogin, run from the success callback, signs in
        // with these fields; if they were not set first, sign-in would get nulls.
        this.email = email;
        this.password = password;

        CognitoService.confirmEmailPassword(email, passcode, password, new CallbackResult<Void>() {
            @Override
            public void onSuccess(Void result) {
                // Signing in right after confirmation lets the user continue without typing the
                // new password again.
                performLogin();
            }

            @Override
            public void onFailure(Exception e) {
                view.onChangeFailed(e);
            }
        });
    }

    /**
     * Public, but it only works after changePassword has filled email and password.
     */
    public void performLogin() {
        CognitoService.emailSignIn(email, password, new CallbackResult<CognitoUserSession>() {
            @Override
            public void onSuccess(CognitoUserSession result) {
                // A successful sign-in goes on to the QA flow check, and its result is delivered
                // through listener.
                UserService.getInstance().checkQAFlow(listener);
            }

            @Override
            public void onFailure(Exception e) {
                view.onLoginFailed(e);
            }

        });
    }

    /**
     * Created with the presenter, and it turns QA-check results into view calls: both onQAFailed
     * variants become onLoginFailed.
     */
    BoardingInterface listener = new BoardingInterface() {
        @Override
        public void onNeedBoarding(SplashActivity.NEXT next) {
            view.onNeedBoarding(next);
        }

        @Override
        public void onQAFailed(Exception e) {
            view.onLoginFailed(e);
        }

        @Override
        public void onQAFailed(String message) {
            view.onLoginFailed(message);
        }
    };

    @Override
    public void resendPasscode(String email) {
        // Same request as the first passcode send, so a resend replaces the earlier code with a
        // new one.
        sendPasscode(email);
    }

    @Override
    public void sendPasscode(String email) {

        CognitoService.forgotEmailPassword(email, new CallbackResult<Void>() {
            @Override
            public void onSuccess(Void result) {
                view.onSendPasscodeSuccess();
            }

            @Override
            public void onFailure(Exception exception) {

                view.onChangeFailed(exception);
            }

        });
    }

}
