/*
 * Signs a user in with email and password through the Cognito service, then runs the user
 * service's QA-flow check. The check reports through a shared listener field, and the listener
 * forwards either a boarding step or a failure to the view. A sign-in error goes straight to the
 * view. Subscribe and unsubscribe do nothing here.
 */
package com.galtavik.paction.amazonUserPoolRegisterUser.login;

import android.content.SharedPreferences;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.galtavik.paction.boarding.boardingApi.BoardingInterface;
import com.galtavik.paction.core.services.CallbackResult;
import com.galtavik.paction.core.services.CognitoService;
import com.galtavik.paction.core.services.UserService;
import com.galtavik.paction.socialbase.SocialPresenter;
import com.galtavik.paction.splash.SplashActivity;

public class LoginPresenter extends SocialPresenter implements Login.Presenter {

    private Login.View view;
    private String password;

    LoginPresenter(Login.View view, SharedPreferences mSettings) {
        super(view, mSettings);
        this.view = view;
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
    }

    @Override
    public void performLogin(final String email, final String password) {
        this.password = password;
        // Call when attempt to login invoked
        CognitoService.emailSignIn(email, password, new CallbackResult<CognitoUserSession>() {
            @Override
            public void onSuccess(CognitoUserSession result) {
                // The returned session is not passed to the view here; the next screen comes from
                // the QA-flow check, which answers through listener.
                UserService.getInstance().checkQAFlow(listener);
            }

            @Override
            public void onFailure(Exception exception) {
                view.onFailure(exception);
            }

        });
    }


    /**
     * Built when the presenter is constructed, so it exists before any sign-in callback can hand
     * it to checkQAFlow; each onQAFailed overload maps to the matching view.onFailure overload.
     */
    BoardingInterface listener = new BoardingInterface() {
        @Override
        public void onNeedBoarding(SplashActivity.NEXT next) {
            view.onNeedBoarding(next);
        }

        @Override
        public void onQAFailed(Exception e) {
            view.onFailure(e);
        }

        @Override
        public void onQAFailed(String message) {
            view.onFailure(message);
        }
    };
}
