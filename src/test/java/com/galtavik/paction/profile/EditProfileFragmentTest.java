/*
 * Edits the profile through its form and checks the saved values on the profile screen and on the
 * backend; a separate test checks how ProfileViewModel turns an activity level into goal minutes.
 * tap sends a touch down and up to the seek bar at a fraction of its width and half its height, so
 * a level can be picked as a user would.
 */
package com.galtavik.paction.profile;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileFragmentTest extends ProfileTest {

    /** Taps the seek bar at this fraction of its width. */
    private static void tap(View view, float fraction) {
        long now = SystemClock.uptimeMillis();
        // For a bar 700 pixels wide and a fraction of 5/7, x is 500.
        float x = view.getWidth() * fraction;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, so the bar sees a tap, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void savesTheChangedFieldsAndTheProfileShowsThem() throws Exception {
        MainActivity main = mainScreen("editor@example.com");
        openProfile(main);
        main.findViewById(R.id.profile_edit).performClick();
        waitFor(() -> main.findViewById(R.id.profile_edit_save_button) != null);
        EditText name = main.findViewById(R.id.profile_edit_first_name);
        EditText zip = main.findViewById(R.id.profile_edit_zip);
        assertEquals("Ann", name.getText().toString());
        assertEquals("K1A 0B1", zip.getText().toString());
        assertEquals(main.getString(R.string.once_per_week), text(main, R.id.activity_user_desc));

        zip.setText("12345");
        main.findViewById(R.id.profile_edit_save_button).performClick();
        // A five-digit postal code is refused in a dialog and nothing is saved.
        assertEquals(main.getString(R.string.enter_valid_postal_code), dialogMessage());

        name.setText("Annie");
        // The test expects this tap to give the every_single_day description, a 150-minute goal
        // and, once saved, activity level 6.
        tap(main.findViewById(R.id.profile_edit_seek_bar), 5 / 7f);
        assertEquals(main.getString(R.string.every_single_day), text(main, R.id.activity_user_desc));
        assertEquals(main.getString(R.string.profile_activity_goal_min, "150"), text(main, R.id.profile_edit_activity_goal_min));
        // Typed lowercase without a space, the code is saved and shown as H2X 1Y4.
        zip.setText("h2x1y4");
        screenshot(main, "target/shots/j25-edit-profile.png");
        main.findViewById(R.id.profile_edit_save_button).performClick();

        // Both the new name and the new goal must show before the profile counts as refreshed.
        waitFor(() -> "Annie".equals(text(main, R.id.profile_name)) && text(main, R.id.profile_goal_min).contains("150"));
        assertEquals("H2X 1Y4", text(main, R.id.profile_zip));
        screenshot(main, "target/shots/j25-profile-after-edit.png");
        assertEquals("Annie", user().get("firstName").getAsString());
        Map<String, String> answers = answers();
        assertEquals("6", answers.get("activityLevel"));
        assertEquals("H2X 1Y4", answers.get("postalCode"));
    }

    @Test
    public void goalMinutesGrowFiftyForEachTwoActivityLevels() {
        ProfileViewModel model = new ProfileViewModel();
        // goals[level] is (level + 1) / 2 * 50 in integer division: level 0 gives 0, 3 gives (4 /
        // 2) * 50 = 100, 8 gives 4 * 50 = 200.
        String[] goals = {"0", "50", "50", "100", "100", "150", "150", "200", "200"};
        for (int level = 0; level <= 8; level++) {
            model.setActivity_level(level);
            // The getter using the stored level and the overload given a level must agree for
            // every level.
            assertEquals("level " + level, goals[level], model.getGoalMins());
            assertEquals("level " + level, goals[level], model.getGoalMins(level));
        }
    }
}
