/*
 * Checks where the splash screen sends each kind of user. Signed out, it goes to the app tour,
 * after the splash ad and its splash_ad pixel or straight on when no ad is published. Signed in
 * with no onboarding answers, it goes to onboarding page 0; with answers but no sync source, page
 * 2; with a sync source, the main screen on the home tab. With the servers stopped, it shows the
 * try-again dialog and starts nothing.
 */
package com.galtavik.paction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galtavik.paction.apptour.AppTourCarouselActivity;
import com.galtavik.paction.boarding.BoardingFlowActivity;
import com.galtavik.paction.core.services.CognitoService;
import com.galtavik.paction.splash.SplashActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
    public void withNoAdPublishedTheStartGoesOnAndWithTheCmsOutOfReachItAsksToTryAgain() throws Exception {
        CognitoService.signOut();
        servers.unpublish("mobilesplashad");
        try {
            Intent next = nextActivity(Robolectric.buildActivity(SplashActivity.class).setup().get());
            assertEquals(AppTourCarouselActivity.class.getName(), next.getComponent().getClassName());

            // With the servers down the ad request fails outright, which unlike an unpublished ad
            // must halt the start flow.
            servers.stop();
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertEquals(splash.getString(R.string.please_try_again), dialogMessage());
            // No activity may be started while the try-again dialog is up.
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            // unpublish and stop change the shared servers, so they are restarted even if an
            // assertion failed, leaving the next test a working backend.
            stopServers();
            startServers();
        }
    }

    @Test
    public void signedInUserWithoutAnswersGoesToTheOnboardingQuestions() throws Exception {
        signUpAndSignIn("new.user@example.com");

        Intent next = nextActivity(Robolectric.buildActivity(SplashActivity.class).setup().get());

        assertEquals(BoardingFlowActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("pageKey", -1));
    }

    @Test
    public void signedInUserWithAnswersGoesToTheTrackerStepThenOnceConnectedToTheMainScreen() throws Exception {
        int id = signUpAndSignIn("answered.user@example.com");
        backend("PUT", "users/" + id + "/onboarding",
                "[{\"questionKey\":\"activityLevel\",\"answerValue\":\"3\",\"isAnswered\":true}]");

        Intent next = nextActivity(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(BoardingFlowActivity.class.getName(), next.getComponent().getClassName());
        // Page 2 is the tracker step: answers alone are not enough while the user has no sync
        // source.
        assertEquals(2, next.getIntExtra("pageKey", -1));

        // A sync source of "None" still counts as chosen, so the next start reaches the main
        // screen.
        backend("POST", "users/" + id, "{\"syncSource\":\"None\"}");
        next = nextActivity(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        BottomNavigationView navigation = main.findViewById(R.id.bottom_navigation);
        assertEquals(R.id.navigation_logo, navigation.getSelectedItemId());
    }
}
