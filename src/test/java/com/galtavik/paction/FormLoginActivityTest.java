/*
 * Tests the email login form, reached from the social login screen. A member with a stored
 * onboarding answer logs in with the address in mixed case and is sent to the boarding flow's
 * tracker page. Another member sees the errors in the order the form checks them: address format,
 * empty password, wrong password and unknown address.
 */
package com.galtavik.paction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galtavik.paction.amazonUserPoolRegisterUser.login.FormLoginActivity;
import com.galtavik.paction.amazonUserPoolRegisterUser.login.SocialLoginActivity;
import com.galtavik.paction.boarding.BoardingFlowActivity;
import com.galtavik.paction.core.services.CognitoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormLoginActivityTest extends AppTest {

    private static FormLoginActivity openForm() {
        SocialLoginActivity social = Robolectric.buildActivity(SocialLoginActivity.class).setup().get();
        // The form is opened from the intent the social screen starts, so it gets whatever extras
        // that screen adds.
        social.findViewById(R.id.social_login_create).performClick();
        Intent form = shadowOf(social).getNextStartedActivity();
        return Robolectric.buildActivity(FormLoginActivity.class, form).setup().get();
    }

    @Test
    public void logsInWithTheEmailInAnyCaseAndGoesToTheTrackerStep() throws Exception {
        int id = signUpAndSignIn("lee.login@example.com");
        // With a question already answered, login goes to the tracker step rather than the start
        // of onboarding.
        backend("PUT", "users/" + id + "/onboarding",
                "[{\"questionKey\":\"activityLevel\",\"answerValue\":\"3\",\"isAnswered\":true}]");
        // Signs out so the form has to sign in again.
        CognitoService.signOut();

        FormLoginActivity login = openForm();
        ((EditText) login.findViewById(R.id.email)).setText("Lee.Login@Example.COM");
        ((EditText) login.findViewById(R.id.password)).setText("Passw0rd!");
        screenshot(login, "target/shots/j4-login.png");
        login.findViewById(R.id.login_btn).performClick();

        Intent next = nextActivity(login);
        assertEquals(BoardingFlowActivity.class.getName(), next.getComponent().getClassName());
        // A default of -1 makes the check fail when the extra is missing.
        assertEquals(2, next.getIntExtra("pageKey", -1));
    }

    @Test
    public void checkedMistakesAndAWrongPasswordShowTheirMessages() throws Exception {
        signUpAndSignIn("wrong.password@example.com");
        CognitoService.signOut();
        FormLoginActivity login = openForm();
        EditText email = login.findViewById(R.id.email);
        EditText password = login.findViewById(R.id.password);
        View logIn = login.findViewById(R.id.login_btn);

        email.setText("wrong.password@");
        logIn.performClick();
        assertEquals(login.getString(R.string.email_not_validated), dialogMessage());

        email.setText("wrong.password@example.com");
        logIn.performClick();
        assertEquals(login.getString(R.string.password_is_required), dialogMessage());

        password.setText("Passw0rd!2");
        logIn.performClick();
        // The wrong-password message comes back from the sign-in call, so the test waits for it
        // rather than asserting at once.
        waitFor(() -> login.getString(R.string.incorrect_login).equals(dialogMessage()));
        screenshot(ShadowDialog.getLatestDialog(), "target/shots/j4-wrong-password.png");

        email.setText("nobody@example.com");
        password.setText("Passw0rd!");
        logIn.performClick();
        // An unknown address gives the same message as a wrong password. Waiting for the spinner
        // to hide makes sure the attempt has finished before the test checks that no activity was
        // started.
        waitFor(() -> login.getString(R.string.incorrect_login).equals(dialogMessage())
                && login.findViewById(R.id.spinner).getVisibility() == View.GONE);
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
