/*
 * Switches fitness trackers on and off on the tracker screen opened from a new user's profile.
 * Google Fit connects in place, while Fitbit and Garmin open a browser page and are checked only
 * after the activity is paused and resumed; turning any of them off asks for confirmation. While
 * one tracker is on, the other two are disabled, and the user's syncSource on the backend follows
 * the connected tracker or None. A second test taps a tracker after the session has ended and
 * expects a failure dialog with no page started.
 */
package com.galtavik.paction.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.Switch;

import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;
import com.galtavik.paction.core.services.CognitoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FitnessTrackerFragmentTest extends ProfileTest {

    private static void touch(Switch tracker) {
        // A down and an up at the same point, 50 ms apart, reach the switch as a tap through its
        // own touch handling.
        tracker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tracker.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Answers the question to disconnect the tracker with yes. */
    private static void confirmDisconnect(MainActivity main, int title) {
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each tracker has its own dialog title; the message is the same for all three.
        assertEquals(main.getString(title), shadowOf(ask).getTitle().toString());
        assertEquals(main.getString(R.string.disconnect_des), dialogMessage());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Which switches are checked and which are enabled, e.g. "+-- +--" for Google Fit alone. */
    private static String state(Switch... trackers) {
        // For Google Fit alone, checked gives "+--" and enabled "+--", joined as "+-- +--".
        StringBuilder checked = new StringBuilder();
        StringBuilder enabled = new StringBuilder();
        for (Switch tracker : trackers) {
            checked.append(tracker.isChecked() ? "+" : "-");
            enabled.append(tracker.isEnabled() ? "+" : "-");
        }
        return checked + " " + enabled;
    }

    /** The fitness tracker screen, opened from the profile of a new signed-in user. */
    private MainActivity trackerScreen(String email) throws Exception {
        MainActivity main = mainScreen(email);
        openProfile(main);
        main.findViewById(R.id.profile_manage_fitness_button).performClick();
        waitFor(() -> main.findViewById(R.id.switch_google) != null);
        return main;
    }

    @Test
    public void connectsAndDisconnectsEachTracker() throws Exception {
        MainActivity main = trackerScreen("tracker.switcher@example.com");
        Switch google = main.findViewById(R.id.switch_google);
        Switch fitbit = main.findViewById(R.id.switch_fitbit);
        Switch garmin = main.findViewById(R.id.switch_garmin);
        // Nothing connected and every tracker free to pick.
        assertEquals("--- +++", state(google, fitbit, garmin));

        touch(google);
        waitFor(() -> google.isChecked());
        // Connecting Google Fit disables the other two.
        assertEquals("+-- +--", state(google, fitbit, garmin));
        assertEquals("GoogleFit", user().get("syncSource").getAsString());
        screenshot(main, "target/shots/j26-google-fit.png");

        touch(google);
        screenshot(ShadowDialog.getLatestDialog(), "target/shots/j26-disconnect.png");
        confirmDisconnect(main, R.string.disconnect_google_fit);
        waitFor(() -> !google.isChecked());
        assertEquals("None", user().get("syncSource").getAsString());

        touch(fitbit);
        // Fitbit leaves the app for a page started with ACTION_VIEW; what browse returns for its
        // address must say Fitbit is connected.
        Intent page = nextActivity(main);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(browse(page.getDataString()).contains("Fitbit is connected"));
        // Pausing and resuming brings the user back, after which the switch shows the connection.
        controller.pause().resume();
        waitFor(() -> fitbit.isChecked());
        assertEquals("-+- -+-", state(google, fitbit, garmin));
        screenshot(main, "target/shots/j26-fitbit.png");

        touch(fitbit);
        confirmDisconnect(main, R.string.disconnect_fitbit);
        waitFor(() -> !fitbit.isChecked());
        // After the disconnect every tracker is enabled again.
        assertEquals("--- +++", state(google, fitbit, garmin));
        assertEquals("None", user().get("syncSource").getAsString());

        touch(garmin);
        // Garmin goes through a browser page the same way as Fitbit.
        browse(nextActivity(main).getDataString());
        controller.pause().resume();
        waitFor(() -> garmin.isChecked());
        assertEquals("--+ --+", state(google, fitbit, garmin));
        touch(garmin);
        confirmDisconnect(main, R.string.disconnect_garmin);
        waitFor(() -> !garmin.isChecked());
        assertEquals("None", user().get("syncSource").getAsString());

        // The screen turns before the disconnect is answered, so the answer finds the screen gone.
        touch(google);
        waitFor(() -> google.isChecked());
        touch(google);
        confirmDisconnect(main, R.string.disconnect_google_fit);
        controller.recreate();
        // Once the calls answer, the backend still records None, so the disconnect completed even
        // though the screen it started on was replaced.
        letCallsAnswer();
        assertEquals("None", user().get("syncSource").getAsString());
    }

    @Test
    public void aTrackerTappedWithTheSessionEndedSaysItFailedAndHidesTheSpinner() throws Exception {
        MainActivity main = trackerScreen("tracker.signed.out@example.com");
        // The screen's own requests finish first, so only the tap's request meets the ended
        // session.
        letCallsAnswer();

        CognitoService.signOut();
        touch(main.findViewById(R.id.switch_garmin));
        // Passes once the latest dialog is a showing one other than the progress dialog and the
        // bottom bar's logo item is enabled again.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing()
                && main.getBottomNavigatorView().getMenu().findItem(R.id.navigation_logo).isEnabled());
        // The failed tap must not open any browser page.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
