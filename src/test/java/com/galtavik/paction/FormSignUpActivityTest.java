/*
 * Tests the email sign-up form, opened from the register screen. A valid sign-up shows the
 * almost-done dialog with the address as typed, opens onboarding at its first page and stores the
 * address in lower case. A second test checks the errors in order, including an address already
 * taken in another case. A third checks that the form's password rule and the one in Utils accept
 * and reject the same passwords.
 */
package com.galtavik.paction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtavik.paction.amazonUserPoolRegisterUser.register.SocialRegisterActivity;
import com.galtavik.paction.amazonUserPoolRegisterUser.signup.FormSignUpActivity;
import com.galtavik.paction.boarding.BoardingFlowActivity;
import com.galtavik.paction.core.services.CognitoService;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormSignUpActivityTest extends AppTest {

    private static FormSignUpActivity openForm() {
        SocialRegisterActivity register = Robolectric.buildActivity(SocialRegisterActivity.class).setup().get();
        register.findViewById(R.id.register_create).performClick();
        Intent form = shadowOf(register).getNextStartedActivity();
        return Robolectric.buildActivity(FormSignUpActivity.class, form).setup().get();
    }

    /**
     * A rule counts as met when its icon is not the cross mark. Constant states are compared
     * because two getDrawable calls return separate objects that equals would not match, while
     * drawables from the same resource share a constant state.
     */
    private static boolean ruleMet(FormSignUpActivity form, int icon) {
        ImageView image = form.findViewById(icon);
        return !form.getDrawable(R.drawable.ic_invalid_crossmark).getConstantState()
                .equals(image.getDrawable().getConstantState());
    }

    @Test
    public void registersShowsTheAlmostDoneDialogAndOpensOnboarding() throws Exception {
        CognitoService.signOut();
        FormSignUpActivity form = openForm();
        ((EditText) form.findViewById(R.id.email)).setText("Sam.Fox@Example.com");
        EditText password = form.findViewById(R.id.password);
        // Focusing the password field is what shows the rule icons.
        password.requestFocus();
        assertEquals(View.VISIBLE, form.findViewById(R.id.validation_group).getVisibility());

        // "passw0rd" is eight characters with lower case and a digit, so three rules pass; upper
        // case and a special character are still missing.
        password.setText("passw0rd");
        assertTrue(ruleMet(form, R.id.register_min_8_char_iv));
        assertTrue(ruleMet(form, R.id.register_min_1_lower_iv));
        assertTrue(ruleMet(form, R.id.register_min_number_iv));
        assertFalse(ruleMet(form, R.id.register_min_1_upper_iv));
        assertFalse(ruleMet(form, R.id.register_min_1_spacial_iv));
        screenshot(form, "target/shots/j3-password-rules.png");

        // Adding a capital and "!" meets the last two rules.
        password.setText("Passw0rd!");
        assertTrue(ruleMet(form, R.id.register_min_1_upper_iv));
        assertTrue(ruleMet(form, R.id.register_min_1_spacial_iv));
        form.findViewById(R.id.signup_btn).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_register_button) != null);
        Dialog almostDone = ShadowDialog.getLatestDialog();
        // The dialog shows the address as typed, while the stored email checked at the end is in
        // lower case.
        assertEquals(form.getString(R.string.register_dialog_desc, "Sam.Fox@Example.com"),
                ((TextView) almostDone.findViewById(R.id.dialog_registration_desc)).getText().toString());
        screenshot(almostDone, "target/shots/j3-almost-done.png");
        almostDone.findViewById(R.id.dialog_register_button).performClick();

        Intent next = nextActivity(form);
        assertEquals(BoardingFlowActivity.class.getName(), next.getComponent().getClassName());
        // Onboarding opens at page 0, the same value this call returns when no pageKey extra is
        // present.
        assertEquals(0, next.getIntExtra("pageKey", 0));
        String user = backend("GET", "users/sub/" + CognitoService.getSub(), null);
        assertEquals("sam.fox@example.com", JsonParser.parseString(user).getAsJsonObject().get("email").getAsString());
    }

    @Test
    public void checkedMistakesAndATakenEmailShowTheirMessages() throws Exception {
        signUpAndSignIn("taken@example.com");
        CognitoService.signOut();
        FormSignUpActivity form = openForm();
        EditText email = form.findViewById(R.id.email);
        EditText password = form.findViewById(R.id.password);
        View signUp = form.findViewById(R.id.signup_btn);

        email.setText("not-an-email");
        signUp.performClick();
        assertEquals(form.getString(R.string.email_not_validated), dialogMessage());

        // This address differs only in case from the one registered, and it is still found as
        // taken.
        email.setText("Taken@example.com");
        signUp.performClick();
        assertEquals(form.getString(R.string.password_is_required), dialogMessage());

        // "password1!" has no capital letter, so it fails the rule.
        password.setText("password1!");
        signUp.performClick();
        assertEquals(form.getString(R.string.password_rule), dialogMessage());

        password.setText("Passw0rd!");
        signUp.performClick();
        waitFor(() -> form.getString(R.string.user_already_exist).equals(dialogMessage()));
        // The spinner must hide once the failed sign-up returns.
        assertEquals(View.GONE, form.findViewById(R.id.spinner).getVisibility());
    }

    @Test
    public void signUpAndResetPasswordRulesAgree() {
        // Built without an intent, since only finalPasswordValidation is called.
        FormSignUpActivity form = Robolectric.buildActivity(FormSignUpActivity.class).setup().get();
        // The valid passwords are 8 and 32 characters long, and braces and tildes count as special
        // characters.
        String[] valid = {"Abcdef1!", "Abcdefghijklmnopqrstuvwxyz1234!.", "1aB{}~~~"};
        // Each invalid password breaks one rule: 7 characters, 33 characters, no capital, no lower
        // case, no digit, no special character, a space, or empty.
        String[] invalid = {"Abcde1!", "Abcdefghijklmnopqrstuvwxyz1234!.x", "abcdef1!", "ABCDEF1!",
                "Abcdefg!", "Abcdefg1", "Abc def1!", ""};
        for (String password : valid) {
            assertTrue(password, form.finalPasswordValidation(password));
            assertTrue(password, Utils.isValidPassword(password));
        }
        for (String password : invalid) {
            assertFalse(password, form.finalPasswordValidation(password));
            assertFalse(password, Utils.isValidPassword(password));
        }
    }
}
