/*
 * Walks the onboarding pager under Robolectric with native graphics: a new member fills in the
 * questions page, and the tracker page then connects Google Fit, Fitbit or Garmin, or skips. The
 * last test checks the postal-code rule directly. Each flow test first signs a member up and moves
 * between screens through the page helper. It then reads the stored answers and user record back
 * through the backend helper to see what the app saved. The page helper is called before any page
 * is touched, because the pager binds and scrolls pages asynchronously.
 */
package com.galtavik.paction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.galtavik.paction.boarding.BoardingFlowActivity;
import com.galtavik.paction.core.services.CognitoService;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardingFlowActivityTest extends AppTest {

    /** The onboarding page at this position, once the pager shows it. */
    private static View page(BoardingFlowActivity boarding, int position) throws InterruptedException {
        ViewPager2 pager = boarding.findViewById(R.id.vp_container);
        // ViewPager2 keeps its pages in an internal RecyclerView as its first child, so the view
        // holder for a position is looked up there.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        // All three conditions must hold: the pager has moved to the position, the holder is
        // bound, and scrolling has stopped. Only then do clicks reach a settled page; checking the
        // current item alone could return before the page view exists.
        waitFor(() -> pager.getCurrentItem() == position && pages.findViewHolderForAdapterPosition(position) != null
                && pages.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        return pages.findViewHolderForAdapterPosition(position).itemView;
    }

    private static JsonObject user() throws Exception {
        // Looks the member up by the signed-in sub, so each call reflects what the app has saved
        // by then.
        return JsonParser.parseString(backend("GET", "users/sub/" + CognitoService.getSub(), null)).getAsJsonObject();
    }

    /** The tracker page, as the start flow opens it for a user who has answered the questions. */
    private static BoardingFlowActivity trackerPage(String email) throws Exception {
        int id = signUpAndSignIn(email);
        // One answered question is stored before the activity opens, so the member counts as
        // having answered the questions.
        backend("PUT", "users/" + id + "/onboarding",
                "[{\"questionKey\":\"activityLevel\",\"answerValue\":\"3\",\"isAnswered\":true}]");
        // pageKey 2 opens the flow at pager position 2, the tracker page.
        BoardingFlowActivity boarding = Robolectric.buildActivity(BoardingFlowActivity.class,
                new Intent().putExtra("pageKey", 2)).setup().get();
        // Waits until the activity has the member's name, since the welcome title checked later is
        // formatted with it.
        waitFor(() -> boarding.getUserName().equals("Ann"));
        return boarding;
    }

    /** Drags a finger across the view, from one fraction of its width to another, and lifts it. */
    private static void drag(View view, float from, float to) {
        long start = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // One ACTION_DOWN at the start fraction, then ten events 30 ms apart. The tenth is
        // ACTION_UP at the end fraction, so the finger lifts there and no separate event is
        // needed.
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, view.getWidth() * from, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Linear steps: for a 1000 px view dragged from 0.1 to 0.45, step 1 is at 135 px, step
            // 5 at 275 px and step 10 at 450 px. The sum is done in float because to - from is a
            // float.
            float x = view.getWidth() * (from + (to - from) * step / 10);
            int action = step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 30, action, x, y, 0));
        }
    }

    @Test
    public void answersTheQuestionsAndReachesTheTrackerPage() throws Exception {
        int id = signUpAndSignIn("new.member@example.com");
        BoardingFlowActivity boarding = Robolectric.buildActivity(BoardingFlowActivity.class).setup().get();
        page(boarding, 0).findViewById(R.id.boarding_intro_btn).performClick();

        View form = page(boarding, 1);
        EditText firstName = form.findViewById(R.id.boarding_custom_firstname);
        View next = form.findViewById(R.id.boarding_custom_next_btn);
        firstName.setText("");
        next.performClick();
        assertEquals(boarding.getString(R.string.first_name_is_required), dialogMessage());

        firstName.setText("Robin");
        // Dragging the seek bar from 10% to 45% of its width is what yields the stored activity
        // level of 4 checked below.
        drag(form.findViewById(R.id.seek_bar), 0.1f, 0.45f);
        form.findViewById(R.id.boarding_custom_gender_picker).performClick();
        AlertDialog genders = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the gender list is stored as the female string, as the answer check below
        // expects.
        genders.getListView().performItemClick(null, 1, 1);
        RecyclerView ages = form.findViewById(R.id.boarding_custom_age_rv);
        // A leftward drag scrolls the age list forward. The wait lets the fling stop so the chosen
        // age is final, and that age must be at least 17.
        drag(ages, 0.8f, 0.3f);
        waitFor(() -> ages.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        EditText postal = form.findViewById(R.id.boarding_custom_postal);
        // A five-digit code fails the Canadian postal-code rule, so Next shows the postal-code
        // error and the flow stays on this page.
        postal.setText("12345");
        next.performClick();
        assertEquals(boarding.getString(R.string.enter_valid_postal_code), dialogMessage());

        postal.setText("K1A 0B1");
        screenshot(boarding, "target/shots/j7-questions.png");
        next.performClick();

        View trackers = page(boarding, 2);
        screenshot(boarding, "target/shots/j7-tracker-page.png");
        assertTrue(trackers.findViewById(R.id.boarding_connect_googlefit).isShown());
        JsonArray answers = JsonParser.parseString(backend("GET", "users/" + id + "/onboarding", null)).getAsJsonArray();
        // The four questions on this page are stored, each under a key the switch knows; any other
        // key fails the test.
        assertEquals(4, answers.size());
        for (int i = 0; i < answers.size(); i++) {
            JsonObject answer = answers.get(i).getAsJsonObject();
            String value = answer.get("answerValue").getAsString();
            switch (answer.get("questionKey").getAsString()) {
                case "activityLevel": assertEquals("4", value); break;
                case "gender": assertEquals(boarding.getString(R.string.female), value); break;
                case "age": assertTrue(value, Integer.parseInt(value) >= 17); break;
                case "postalCode": assertEquals("K1A 0B1", value); break;
                default: throw new AssertionError(answer.toString());
            }
        }
        assertEquals("Robin", user().get("firstName").getAsString());
    }

    @Test
    public void grantingGoogleFitConnectsItThenTheWelcomePageOpensTheMainScreen() throws Exception {
        BoardingFlowActivity boarding = trackerPage("fit.fan@example.com");
        // Before the tap, the signed-in Google account lacks the activity-read scope.
        assertFalse(GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(boarding), Fitness.SCOPE_ACTIVITY_READ));
        page(boarding, 2).findViewById(R.id.boarding_connect_googlefit).performClick();

        View welcome = page(boarding, 3);
        // The welcome title is formatted with the name Ann that trackerPage waited for.
        assertEquals(boarding.getString(R.string.boarding_final_title, "Ann"),
                ((TextView) welcome.findViewById(R.id.boarding_final_title)).getText().toString());
        screenshot(boarding, "target/shots/j8-welcome.png");
        assertTrue(GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(boarding),
                Fitness.SCOPE_ACTIVITY_READ, Fitness.SCOPE_BODY_READ, Fitness.SCOPE_LOCATION_READ, Fitness.SCOPE_NUTRITION_READ));
        assertEquals("GoogleFit", user().get("syncSource").getAsString());
        assertEquals(MainActivity.class.getName(), nextActivity(boarding).getComponent().getClassName());

        // The access stays granted, so the next member's tap connects Google Fit without asking.
        BoardingFlowActivity next = trackerPage("fit.partner@example.com");
        page(next, 2).findViewById(R.id.boarding_connect_googlefit).performClick();
        page(next, 3);
        assertEquals("GoogleFit", user().get("syncSource").getAsString());
        // Polls until the server has a HealthData event for the second member, which shows the
        // connection is in use.
        waitFor(() -> servers.events("fit.partner@example.com").contains("HealthData"));
    }

    @Test
    public void fitbitAndGarminOpenTheirAuthorizationPagesAndSkipConnectsNone() throws Exception {
        BoardingFlowActivity boarding = trackerPage("tracker.owner@example.com");
        View trackers = page(boarding, 2);

        trackers.findViewById(R.id.boarding_connect_fitbit).performClick();
        // The tap starts a browser intent. browse loads its URL and returns the page text, which
        // must confirm the connection.
        String page = browse(nextActivity(boarding).getDataString());
        assertTrue(page, page.contains("Fitbit is connected"));
        assertEquals("Fitbit", user().get("syncSource").getAsString());

        trackers.findViewById(R.id.boarding_connect_garmin).performClick();
        browse(nextActivity(boarding).getDataString());
        assertEquals("Garmin", user().get("syncSource").getAsString());

        trackers.findViewById(R.id.boarding_connect_skip).performClick();
        AlertDialog skip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(boarding.getString(R.string.skip_des), dialogMessage());
        screenshot(skip, "target/shots/j8-skip.png");
        // Confirming the skip dialog moves to the welcome page and sets the sync source to None.
        skip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        page(boarding, 3);
        screenshot(boarding, "target/shots/j8-welcome-after-skip.png");
        assertEquals("None", user().get("syncSource").getAsString());
    }

    @Test
    public void postalCodesAreCanadianAndKeptInOneForm() {
        // Valid codes may be lower case, lack the space or carry outer spaces. The invalid ones
        // have a hyphen, a doubled space, a letter where a digit belongs, or an extra digit.
        String[] valid = {"K1A 0B1", "k1a0b1", " h2x 1y4 "};
        String[] invalid = {"", "12345", "K1A-0B1", "K1A  0B1", "KKA 0B1", "K1A 0B12"};
        for (String code : valid) {
            assertTrue(code, Utils.isValidPostalCode(code));
        }
        // The loop's last valid code was " h2x 1y4 ", so this call sets the stored form back to
        // K1A 0B1, upper case with one space.
        Utils.isValidPostalCode("k1a0b1");
        assertEquals("K1A 0B1", Utils.getValidPostalCode());
        for (String code : invalid) {
            assertFalse(code, Utils.isValidPostalCode(code));
        }
        // Failed checks leave the last valid form unchanged.
        assertEquals("K1A 0B1", Utils.getValidPostalCode());
    }
}
