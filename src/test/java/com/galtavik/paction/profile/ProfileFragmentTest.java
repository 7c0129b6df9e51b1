/*
 * Drives a signed-in user's profile screen on a real MainActivity under Robolectric, checking what
 * it shows, the intents its rows start, and signing out or deactivating against the test backend.
 * Each test starts from mainScreen and openProfile in ProfileTest, then polls with waitFor because
 * profile data, dialogs and backend calls arrive asynchronously. The deactivation tests share
 * deactivate and deactivateDialog; deactivateDialog looks up the confirm dialog by its tag on each
 * call, so a dismissed dialog reads as null. assertSignedOut checks the session, token, profile
 * model, user service, saved preference and group global together.
 */
package com.galtavik.paction.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;
import com.galtavik.paction.apptour.AppTourCarouselActivity;
import com.galtavik.paction.core.services.CallbackResult;
import com.galtavik.paction.core.services.CognitoService;
import com.galtavik.paction.core.services.UserService;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileFragmentTest extends ProfileTest {

    @Test
    public void showsTheUserTheAppInfoAndOpensSettingsLinksAndSupport() throws Exception {
        MainActivity main = mainScreen("profile.owner@example.com");
        openProfile(main);
        // The expected date comes from the backend's memberSince instant, moved into the system
        // zone and formatted as full month name, two-digit day and year in the default locale, so
        // near midnight UTC it can show a different day than the raw instant.
        String since = DateTimeFormatter.ofPattern("MMMM dd, yyyy", Locale.getDefault())
                .format(Instant.parse(user().get("memberSince").getAsString()).atZone(ZoneId.systemDefault()));
        assertEquals("Ann", text(main, R.id.profile_name));
        // The postal code is the onboarding answer that mainScreen PUTs to the backend before it
        // builds the activity.
        assertEquals("K1A 0B1", text(main, R.id.profile_zip));
        assertEquals(main.getString(R.string.profile_activity_goal_min, "100"), text(main, R.id.profile_goal_min));
        assertEquals(main.getString(R.string.profile_member_since, since), text(main, R.id.profile_member_date));
        assertEquals(main.getString(R.string.profile_version, "1.7.5"), text(main, R.id.profile_version));
        screenshot(main, "target/shots/j24-profile.png");

        // A long press on the version line opens the app info dialog, and getLatestDialog picks up
        // the dialog that press just showed.
        main.findViewById(R.id.profile_version).performLongClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("468", ((TextView) info.findViewById(R.id.build_number)).getText().toString());
        screenshot(info, "target/shots/j24-app-info.png");
        info.findViewById(R.id.cancel_dialog).performClick();
        assertFalse(info.isShowing());

        main.findViewById(R.id.profile_noti_setting_button).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each later check
        // sees only the intent from its own click; the package extra points the system settings at
        // this app.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(main.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));

        // The two arrays are parallel: the row at index i must open the link at index i, so they
        // need the same length and order.
        int[] items = {R.id.profile_privacy_policy, R.id.profile_faq, R.id.profile_terms, R.id.profile_about_us, R.id.profile_rules};
        int[] links = {R.string.profile_privacy_policy_link, R.string.profile_faq_link, R.string.profile_terms_link,
                R.string.profile_about_us_link, R.string.profile_rules_link};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(main.getString(links[i]), page.getDataString());
        }

        main.findViewById(R.id.profile_tech_support).performClick();
        // Support mail goes through a chooser whose wrapped intent carries a mailto: selector, the
        // recipient as a one-element array, and the subject.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", email.getSelector().getDataString());
        assertArrayEquals(new String[]{main.getString(R.string.profile_technical_support_email_recipient)},
                email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(main.getString(R.string.profile_technical_support_email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void logOutSignsOutClearsTheUserAndReturnsToTheIntro() throws Exception {
        MainActivity main = mainScreen("leaving@example.com");
        openProfile(main);
        main.findViewById(R.id.profile_log_out).performClick();

        // After log out the intro carousel is started and MainActivity is finishing, and then the
        // stores of sign-in state are checked empty.
        assertEquals(AppTourCarouselActivity.class.getName(), nextActivity(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertSignedOut(main);
    }

    @Test
    public void deactivateAsksFirstThenDisablesTheAccountAndLogsOut() throws Exception {
        MainActivity main = mainScreen("quitting@example.com");
        openProfile(main);
        FragmentManager fragments = main.getSupportFragmentManager();

        // The first pass cancels, so the dialog must leave the fragment manager and the backend
        // flag must stay false; peekNextStartedActivity does not consume the queue and must find
        // nothing started.
        main.findViewById(R.id.profile_deactivate).performClick();
        waitFor(() -> deactivateDialog(fragments) != null && deactivateDialog(fragments).getDialog().isShowing());
        screenshot(deactivateDialog(fragments).getDialog(), "target/shots/j29-deactivate.png");
        deactivateDialog(fragments).getDialog().findViewById(R.id.profile_deactivate_cancel_button).performClick();
        waitFor(() -> deactivateDialog(fragments) == null);
        assertFalse(user().get("disabled").getAsBoolean());
        assertNull(shadowOf(main).peekNextStartedActivity());

        // The second pass confirms, which must both disable the account and sign the user out to
        // the intro.
        main.findViewById(R.id.profile_deactivate).performClick();
        waitFor(() -> deactivateDialog(fragments) != null && deactivateDialog(fragments).getDialog().isShowing());
        deactivateDialog(fragments).getDialog().findViewById(R.id.profile_deactivate_button).performClick();

        assertEquals(AppTourCarouselActivity.class.getName(), nextActivity(main).getComponent().getClassName());
        assertSignedOut(main);
        // Signed in again, the user finds the account disabled.
        boolean[] signedIn = {false};
        CognitoService.emailSignIn("quitting@example.com", "Passw0rd!", new CallbackResult<CognitoUserSession>() {
            @Override public void onSuccess(CognitoUserSession session) { signedIn[0] = true; }
            @Override public void onFailure(Exception e) { throw new AssertionError(e); }
        });
        waitFor(() -> signedIn[0]);
        assertTrue(user().get("disabled").getAsBoolean());
    }

    @Test
    public void aDeactivationThatFailsSaysSoAndKeepsTheUserSignedIn() throws Exception {
        MainActivity main = mainScreen("staying@example.com");
        openProfile(main);
        // With the servers stopped the call cannot reach the backend; restartServers sits in
        // finally so the servers come back up even if the wait fails.
        servers.stop();
        try {
            deactivate(main);
        } finally {
            restartServers();
        }
        // Restarted, the backend no longer knows this user and answers with an error status.
        deactivate(main);
        // Neither failure starts another activity, so the user stays on the profile.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    /** Confirms the deactivation and waits for the failure it should report. */
    private static void deactivate(MainActivity main) throws InterruptedException {
        // The wait ends only when the please-try-again dialog is shown and the navigation_logo
        // item is enabled again; the dialog is then dismissed so it does not stay over the screen
        // for the next step.
        FragmentManager fragments = main.getSupportFragmentManager();
        main.findViewById(R.id.profile_deactivate).performClick();
        waitFor(() -> deactivateDialog(fragments) != null && deactivateDialog(fragments).getDialog().isShowing());
        deactivateDialog(fragments).getDialog().findViewById(R.id.profile_deactivate_button).performClick();
        waitFor(() -> {
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return message != null && message.getText().toString().equals(main.getString(R.string.please_try_again))
                    && main.getBottomNavigatorView().getMenu().findItem(R.id.navigation_logo).isEnabled();
        });
        ShadowDialog.getLatestDialog().dismiss();
    }

    private static DialogFragment deactivateDialog(FragmentManager fragments) {
        // Returns null while no fragment with the dialog's tag is attached, which is how the waits
        // tell a shown dialog from a dismissed one.
        return (DialogFragment) fragments.findFragmentByTag(ProfileDeactivateDialog.Companion.getPROFILE_DIALOG_TAG());
    }

    /** No session is left, nor the user's profile or saved user. */
    private static void assertSignedOut(MainActivity main) throws InterruptedException {
        // After sign-out, getSession must fail rather than succeed, and the wait ends only on
        // onFailure; the profile model's name and zip are expected as empty strings, not null.
        boolean[] sessionFailed = {false};
        CognitoService.getSession(new CallbackResult<CognitoUserSession>() {
            @Override public void onSuccess(CognitoUserSession session) { }
            @Override public void onFailure(Exception e) { sessionFailed[0] = true; }
        });
        waitFor(() -> sessionFailed[0]);
        assertNull(CognitoService.getJWTToken());
        assertEquals("", ProfileUtils.Companion.getModel().getFirstName());
        assertEquals("", ProfileUtils.Companion.getModel().getZip());
        assertNull(UserService.getInstance().getUser());
        assertNull(PreferenceManager.getDefaultSharedPreferences(main).getString("User", null));
        assertNull(MainActivity.groupObjectGlobal);
    }
}
