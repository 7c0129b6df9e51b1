/*
 * Pairs a social sign-in presenter, which starts one of two signups and follows pause and resume,
 * with a view told of failure, success, sign-out or the next boarding step.
 */
package com.galtavik.paction.socialbase;

import android.content.Intent;

import com.galtavik.paction.splash.SplashActivity;

public class SocialContract {
    public interface SocialView {

        void onFailure(String failureMessage);

        void onFailure(Exception exception);

        void onSocialSuccess();

        void onSocialSignout();

        void onNeedBoarding(SplashActivity.NEXT next);

    }

    public interface SocialPresenter {
        void performSignupFb();

        void performSignupGoogle();

        void onResume(Intent data);

        void onPause();

    }
}
