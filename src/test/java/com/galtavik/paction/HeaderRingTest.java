/*
 * Robolectric tests of the home dashboard header: its ring, minute counts and goal label. The
 * first test uploads health data and reads the backend's weekly active-minutes JSON. It then
 * drives MainActivity through a day tab, the previous-week arrow, sharing and two info taps,
 * comparing the header with that JSON at each step. The second test binds HeaderVH straight to a
 * hand-built week for each row of a table. It checks the ring's whole percent, the goal-reached
 * title and whether the goal label is visible.
 */
package com.galtavik.paction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.galtavik.paction.core.entities.User;
import com.galtavik.paction.customview.ringview.ColorfulRingProgressView;
import com.galtavik.paction.dashboard.vh.HeaderVH;
import com.galtavik.paction.dataModel.ActiveMinutesModel;
import com.galtavik.paction.dataModel.ActiveMinutesWrap;
import com.galtavik.paction.dataModel.HealthData;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeaderRingTest extends AppTest {

    /**
     * 3,600,000 ms; DAY below is 86,400,000.
     */
    private static final long HOUR = 3_600_000L;
    private static final long DAY = 24 * HOUR;

    @Test
    public void theRingShowsTheWeeksTheirDaysTheirInfoAndShares() throws Exception {
        int id = signedInUserAtMainScreen("ring.user@example.com");
        long now = System.currentTimeMillis();
        HealthData data = new HealthData();
        // The workout exactly seven days back always falls in the week before the current one, so
        // the last-week view has minutes of its own.
        data.setWorkouts(List.of(workout(Instant.ofEpochMilli(now - HOUR), 40), workout(Instant.ofEpochMilli(now - 7 * DAY), 25)));
        HealthData.StepsBean steps = new HealthData.StepsBean();
        // A 40-minute steps sample that ends 20 minutes ago.
        steps.setStartDate(Utils.timeCovert(now - HOUR));
        steps.setEndDate(Utils.timeCovert(now - HOUR + 40 * 60_000));
        steps.setQuantity(4200);
        data.setSteps(List.of(steps));
        upload(data);
        // Index 0 is the current week and index 1 the week before; the header is checked against
        // these values rather than fixed numbers.
        JsonArray weeks = JsonParser.parseString(backend("GET", "users/" + id + "/health/activeMinutes", null)).getAsJsonArray();
        JsonObject thisWeek = weeks.get(0).getAsJsonObject();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> thisWeek.get("activeMinutes").getAsString().equals(text(main, R.id.tv_min)));
        settle();
        ColorfulRingProgressView ring = main.findViewById(R.id.pv);
        // The percent is active minutes × 100 / the 100-minute goal in integer math, so 40 minutes
        // gives 40.
        waitFor(() -> ring.getPercent() == thisWeek.get("activeMinutes").getAsInt() * 100 / 100);
        assertEquals("Goal: 100 min", ((TextView) main.findViewById(R.id.tv_goal)).getText().toString());
        JsonArray days = thisWeek.getAsJsonArray("dailies");
        // The header's daily figures default to the last daily entry.
        JsonObject today = days.get(days.size() - 1).getAsJsonObject();
        assertEquals(today.get("steps").getAsString(), text(main, R.id.tv_steps_num));
        assertEquals(today.get("activeMinutes").getAsString(), text(main, R.id.tv_active_num));
        screenshot(main, "target/shots/j13-this-week.png");

        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(0).select();
        JsonObject monday = days.get(0).getAsJsonObject();
        assertEquals(monday.get("moveMinutes").getAsString(), text(main, R.id.tv_move_num));

        // The left arrow steps back one week, so the ring text must now match the second week in
        // the array.
        main.findViewById(R.id.btn_left).performClick();
        JsonObject lastWeek = weeks.get(1).getAsJsonObject();
        waitFor(() -> lastWeek.get("activeMinutes").getAsString().equals(text(main, R.id.tv_min)));
        assertEquals("Last week", text(main, R.id.tv_week));
        screenshot(main, "target/shots/j13-last-week.png");

        main.findViewById(R.id.iv_share).performClick();
        // The chooser wraps the real share intent as EXTRA_INTENT, and its text quotes the week on
        // screen.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I got " + lastWeek.get("activeMinutes").getAsString() + " active minutes last week with Paction!",
                share.getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.tv_active).performClick();
        waitFor(() -> shown(main, LpaDialogFragment.class));
        screenshot(main, "target/shots/j13-info.png");
        main.findViewById(R.id.tv_goal).performClick();
        waitFor(() -> shown(main, CommonFragment.class));
    }

    @Test
    public void theRingFillsByWholePercentOfTheGoalAndTurnsGreenAtTheGoal() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Rows are {active, goal, expected percent}: 149 of 150 truncates to 99, 240 of 150 gives
        // 160 with no cap, and a goal of 0 gives 0.
        int[][] cases = {{90, 150, 60}, {149, 150, 99}, {150, 150, 100}, {240, 150, 160}, {30, 0, 0}};
        for (int[] c : cases) {
            // A fresh parent per row keeps earlier rows' views out. Inflating unattached and then
            // adding gives the header the parent's layout params.
            FrameLayout parent = new FrameLayout(activity);
            activity.setContentView(parent);
            View view = LayoutInflater.from(activity).inflate(R.layout.vh_dashboard_header, parent, false);
            parent.addView(view);
            ActiveMinutesModel week = new ActiveMinutesModel();
            week.setWeekDate(org.joda.time.LocalDate.now().withDayOfWeek(1).toString());
            week.setActiveMinutes(c[0]);
            week.setGoalMinutes(c[1]);
            new HeaderVH(view, null).bind(new ActiveMinutesWrap(Collections.singletonList(week),
                    new Gson().fromJson("{\"firstName\":\"Ann\"}", User.class), false, null));
            ColorfulRingProgressView ring = view.findViewById(R.id.pv);
            waitFor(() -> ring.getPercent() == c[2]);
            String title = ((TextView) view.findViewById(R.id.tv_title1)).getText().toString();
            // The goal-reached title shows exactly when the percent is 100 or more, and the goal
            // label hides only for a goal of 0.
            assertEquals(c[2] >= 100, title.equals("You reached your goal this week!"));
            assertEquals(c[1] == 0 ? View.GONE : View.VISIBLE, view.findViewById(R.id.tv_goal).getVisibility());
        }
    }

    /**
     * True when any fragment of the given type is in the activity's support fragment manager.
     */
    private static boolean shown(MainActivity main, Class<? extends Fragment> type) {
        return main.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance);
    }
}
