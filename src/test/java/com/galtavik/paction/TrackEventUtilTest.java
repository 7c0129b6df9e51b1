/*
 * Opens onboarding at the tracker step for a signed-up user who has answered a question, then taps
 * the Google Fit button. It waits for a HealthData backend event and for two pixel events, a
 * connect_tracker screen view and a google_fit button select.
 */
package com.galtavik.paction;

import android.content.Intent;
import android.view.View;

import com.galtavik.paction.boarding.BoardingFlowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackEventUtilTest extends AppTest {

    @Test
    public void connectingGoogleFitOnTheTrackerStepSendsTheHealthDataEventAndTheReports() throws Exception {
        int id = signUpAndSignIn("fit.user@example.com");
        backend("PUT", "users/" + id + "/onboarding",
                "[{\"questionKey\":\"activityLevel\",\"answerValue\":\"3\",\"isAnswered\":true}]");
        // pageKey 2 opens the flow directly at the tracker step.
        Intent trackerStep = new Intent(RuntimeEnvironment.getApplication(), BoardingFlowActivity.class)
                .putExtra("pageKey", 2);
        BoardingFlowActivity boarding = Robolectric.buildActivity(BoardingFlowActivity.class, trackerStep).setup().get();

        // The button exists only once the tracker page is built, so its presence is polled.
        waitFor(() -> boarding.findViewById(R.id.boarding_connect_googlefit) != null);
        View googleFit = boarding.findViewById(R.id.boarding_connect_googlefit);
        googleFit.performClick();

        waitFor(() -> servers.events("fit.user@example.com").contains("HealthData"));
        waitFor(() -> pixelEvent("screen_view", "screenName", "connect_tracker"));
        waitFor(() -> pixelEvent("button_select", "button_label", "google_fit"));
    }
}
