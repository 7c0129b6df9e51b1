/*
 * Walks the forgotten-password flow from the login form. An invalid address is refused and a valid
 * one opens the set-password screen. A missing code and then a wrong code show their errors. A
 * resent code is read from the log and accepted, and the member lands on the main screen signed
 * in.
 */
package com.galtavik.paction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.galtavik.paction.amazonUserPoolRegisterUser.login.FormLoginActivity;
import com.galtavik.paction.core.services.CognitoService;
import com.galtavik.paction.forgotpassword.ForgotPasswordActivity;
import com.galtavik.paction.forgotpassword.SetPasswordActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForgotPasswordActivityTest extends AppTest {

    /** The last reset code the sign-in service logged, as the user would read it in their mail. */
    private static String lastResetCode() {
        // Takes the newest log entry for the tag and the text after its last space. For a message
        // ending in " 482913" that is 482913. With no entries, get(-1) throws; with no space in
        // the message, the whole message is returned.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CognitoStandIn");
        String message = logs.get(logs.size() - 1).msg;
        return message.substring(message.lastIndexOf(' ') + 1);
    }

    @Test
    public void resetsThePasswordWithTheMailedCodeAndSignsIn() throws Exception {
        signedInUserAtMainScreen("forgetful@example.com");
        // Signs out so the login form starts without a session.
        CognitoService.signOut();

        FormLoginActivity login = Robolectric.buildActivity(FormLoginActivity.class).setup().get();
        login.findViewById(R.id.login_forgot_pw).performClick();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        EditText email = forgot.findViewById(R.id.email);
        email.setText("forgetful@");
        forgot.findViewById(R.id.send).performClick();
        assertEquals(forgot.getString(R.string.email_not_validated), dialogMessage());
        email.setText("forgetful@example.com");
        forgot.findViewById(R.id.send).performClick();

        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, nextActivity(forgot)).setup().get();
        EditText code = set.findViewById(R.id.passcode);
        EditText password = set.findViewById(R.id.password);
        password.setText("N3w-Passw0rd");
        set.findViewById(R.id.change).performClick();
        assertEquals(set.getString(R.string.passcode_is_required), dialogMessage());

        String firstCode = lastResetCode();
        // Picks a six-digit code that surely differs from the mailed one, so the change must fail.
        code.setText(firstCode.equals("123456") ? "654321" : "123456");
        set.findViewById(R.id.change).performClick();
        waitFor(() -> set.getString(R.string.code_error).equals(dialogMessage()));

        set.findViewById(R.id.resend).performClick();
        // The second log entry holds the resent code; waiting for it keeps lastResetCode from
        // returning the first one.
        waitFor(() -> ShadowLog.getLogsForTag("CognitoStandIn").size() == 2);
        code.setText(lastResetCode());
        screenshot(set, "target/shots/j6-set-password.png");
        set.findViewById(R.id.change).performClick();

        Intent next = nextActivity(set);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(set.getString(R.string.password_changed_successfully), ShadowToast.getTextOfLatestToast());
        // A sub being present shows the reset also signed the member in.
        assertNotEquals(null, CognitoService.getSub());
    }
}
