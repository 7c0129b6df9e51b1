/*
 * Signs out, taps the Google button on the login screen and follows the hosted sign-in redirect. A
 * first-time social user must then be routed to onboarding. The backend must also hold that user
 * under the signed-in sub, with the email and first name from the sign-in.
 */
package com.galtavik.paction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galtavik.paction.amazonUserPoolRegisterUser.login.SocialLoginActivity;
import com.galtavik.paction.boarding.BoardingFlowActivity;
import com.galtavik.paction.core.services.CognitoService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginActivityTest extends AppTest {

    @Test
    public void googleSignInReturnsFromTheHostedPageAndOpensOnboarding() throws Exception {
        CognitoService.signOut();
        ActivityController<SocialLoginActivity> controller = Robolectric.buildActivity(SocialLoginActivity.class).setup();
        SocialLoginActivity login = controller.get();
        login.findViewById(R.id.social_login_google).performClick();
        // The screen is paused before the redirect, so the result reaches an activity that is no
        // longer in front, as while the hosted page is shown.
        controller.pause();

        followSignInRedirect();

        Intent next = nextActivity(login);
        assertEquals(BoardingFlowActivity.class.getName(), next.getComponent().getClassName());
        JsonObject user = JsonParser.parseString(backend("GET", "users/sub/" + CognitoService.getSub(), null)).getAsJsonObject();
        assertEquals("google.user@example.com", user.get("email").getAsString());
        assertEquals("Google", user.get("firstName").getAsString());
    }
}
