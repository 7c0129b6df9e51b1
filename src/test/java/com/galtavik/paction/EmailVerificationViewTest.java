/*
 * Exercises the email-verification banner on the main screen. It names the member's address, and
 * its resend button issues a fresh link and shows a confirmation dialog. Its change button starts
 * the change-email screen, and its close button hides it and sets a process-wide dismissed flag.
 */
package com.galtavik.paction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.galtavik.paction.changeemail.ChangeEmailActivity;
import com.galtavik.paction.customview.emailverification.EmailVerificationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmailVerificationViewTest extends AppTest {

    @Test
    public void bannerResendsTheLinkOpensChangeEmailAndIsDismissed() throws Exception {
        signedInUserAtMainScreen("unverified@example.com");
        // The first link is read before any tap, so the test can show that resending produces a
        // different one.
        String firstLink = servers.verificationLink("unverified@example.com");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitFor(() -> main.findViewById(R.id.email_verification) != null
                && main.findViewById(R.id.email_verification).getVisibility() == View.VISIBLE);
        settle();
        EmailVerificationView banner = main.findViewById(R.id.email_verification);
        assertEquals(main.getString(R.string.email_verification_body, "unverified@example.com"),
                ((TextView) banner.findViewById(R.id.email_verification_body)).getText().toString());
        screenshot(main, "target/shots/j10-banner.png");

        banner.findViewById(R.id.email_verification_resend).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.body) != null);
        assertEquals(main.getString(R.string.register_dialog_desc, "unverified@example.com"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.body)).getText().toString());
        assertNotEquals(firstLink, servers.verificationLink("unverified@example.com"));
        screenshot(ShadowDialog.getLatestDialog(), "target/shots/j10-resent.png");
        // Closing the dialog leaves the banner free for the next taps.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_continue).performClick();

        banner.findViewById(R.id.email_verification_change).performClick();
        assertEquals(ChangeEmailActivity.class.getName(), nextActivity(main).getComponent().getClassName());

        banner.findViewById(R.id.email_verification_close).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(Utils.isEmailVerificationDismissed);
        // The flag is a static field, so it is reset here; otherwise it would stay set for later
        // tests in the same process.
        Utils.isEmailVerificationDismissed = false;
    }
}
