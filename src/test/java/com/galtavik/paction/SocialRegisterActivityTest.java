/*
 * Registers through Facebook twice from a signed-out state. The first pass creates a new user, who
 * must go to onboarding page 0. The test then stores an onboarding answer and a sync source for
 * that user and signs out. On the second pass the same account must skip onboarding and open the
 * main screen.
 */
package com.galtavik.paction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galtavik.paction.amazonUserPoolRegisterUser.register.SocialRegisterActivity;
import com.galtavik.paction.core.services.CognitoService;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SocialRegisterActivityTest extends AppTest {

    @Test
    public void facebookRegisterReturnsFromTheHostedPageAndRoutesLikeAnyLogin() throws Exception {
        CognitoService.signOut();
        ActivityController<SocialRegisterActivity> controller = Robolectric.buildActivity(SocialRegisterActivity.class).setup();
        SocialRegisterActivity register = controller.get();
        register.findViewById(R.id.register_fb).performClick();
        controller.pause();
        followSignInRedirect();
        Intent next = nextActivity(register);
        assertEquals(0, next.getIntExtra("pageKey", 0));

        // The endpoints below take the numeric user id, so it is first looked up by the Cognito
        // sub.
        int id = JsonParser.parseString(backend("GET", "users/sub/" + CognitoService.getSub(), null))
                .getAsJsonObject().get("id").getAsInt();
        backend("PUT", "users/" + id + "/onboarding",
                "[{\"questionKey\":\"activityLevel\",\"answerValue\":\"3\",\"isAnswered\":true}]");
        backend("POST", "users/" + id, "{\"syncSource\":\"Fitbit\"}");
        CognitoService.signOut();
        // Runs the main looper's pending work, so nothing left from the first pass or the sign-out
        // is still queued when the second screen is built.
        shadowOf(Looper.getMainLooper()).idle();

        controller = Robolectric.buildActivity(SocialRegisterActivity.class).setup();
        register = controller.get();
        register.findViewById(R.id.register_fb).performClick();
        controller.pause();
        followSignInRedirect();
        next = nextActivity(register);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("facebook.user@example.com", JsonParser.parseString(backend("GET", "users/sub/" + CognitoService.getSub(), null))
                .getAsJsonObject().get("email").getAsString());
    }
}
