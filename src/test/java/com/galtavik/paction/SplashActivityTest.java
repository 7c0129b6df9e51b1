package com.galtavik.paction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.galtavik.paction.apptour.AppTourCarouselActivity;
import com.galtavik.paction.boarding.BoardingFlowActivity;
import com.galtavik.paction.core.services.CallbackResult;
import com.galtavik.paction.core.services.CognitoService;
import com.galtavik.paction.splash.SplashActivity;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTest {

    @Test
    public void signedOutUserSeesTheAdThenTheIntro() throws Exception {
        CognitoService.signOut();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(splash.findViewById(R.id.iv_ad));

        Intent next = nextActivity(splash);

        assertEquals(AppTourCarouselActivity.class.getName(), next.getComponent().getClassName());
        waitFor(() -> servers.pixelEvents().stream().anyMatch(event -> "splash_ad".equals(event.get("event"))));
    }

    @Test
    public void signedInUserWithoutAnswersGoesToTheOnboardingQuestions() throws Exception {
        boolean[] signedIn = {false};
        CognitoService.emailSignUp("new.user@example.com", "Ann", "Lee", "Passw0rd!", new CallbackResult<Boolean>() {
            @Override public void onSuccess(Boolean confirmed) {
                CognitoService.emailSignIn("new.user@example.com", "Passw0rd!", new CallbackResult<CognitoUserSession>() {
                    @Override public void onSuccess(CognitoUserSession session) { signedIn[0] = true; }
                    @Override public void onFailure(Exception e) { throw new AssertionError(e); }
                });
            }
            @Override public void onFailure(Exception e) { throw new AssertionError(e); }
        });
        waitFor(() -> signedIn[0]);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextActivity(splash);

        assertEquals(BoardingFlowActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("pageKey", -1));
    }
}
