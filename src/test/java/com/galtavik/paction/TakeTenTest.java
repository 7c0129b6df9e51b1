/*
 * Covers when the Take 10 prompt may appear. The first test opens the missions grid from the
 * dashboard and completes a mission, reported as a Take10 event. It checks the grid is not offered
 * again that day, then taps remind and checks the stored wait is "week". The second test writes
 * the stored record with chosen ages to check each wait.
 */
package com.galtavik.paction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.galtavik.paction.dashboard.DashBoardFragment;
import com.galtavik.paction.dashboard.take10.TakeTenDialogFragment;
import com.galtavik.paction.dashboard.take10.TakeTenMissionDialogFragment;
import com.galtavik.paction.dashboard.take10.TakeTenPrefModel;
import com.galtavik.paction.dashboard.take10.TakeTenUtil;
import com.galtavik.paction.profile.ProfileUtils;
import com.google.gson.Gson;


import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakeTenTest extends AppTest {

    @Test
    public void aMissionDoneIsReportedAndNotOfferedAgainTheSameDay() throws Exception {
        signedInUserAtMainScreen("take.ten@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fragments = main.getSupportFragmentManager();
        DashBoardFragment home = (DashBoardFragment) fragments.findFragmentByTag("Home");
        // Waits for the dashboard's views before tapping Take 10.
        waitFor(() -> main.findViewById(R.id.tv_min) != null);

        main.findViewById(R.id.ivTake10).performClick();
        waitFor(() -> dialog(fragments, TakeTenDialogFragment.Companion.getTAKE_10_DIALOG_TAG()) != null);
        DialogFragment missions = dialog(fragments, TakeTenDialogFragment.Companion.getTAKE_10_DIALOG_TAG());
        GridView grid = missions.getDialog().findViewById(R.id.dialog_take_10_grid);
        assertEquals(4, grid.getAdapter().getCount());
        screenshot(missions.getDialog().getWindow().getDecorView(), "target/shots/j19-missions.png");
        // Position 2 picks the third of the four missions; the child drawn at that position is
        // passed as the clicked view.
        grid.performItemClick(grid.getChildAt(2), 2, 0);

        waitFor(() -> dialog(fragments, TakeTenMissionDialogFragment.Companion.getTAKE_TEN_MISSION_TAG()) != null);
        DialogFragment mission = dialog(fragments, TakeTenMissionDialogFragment.Companion.getTAKE_TEN_MISSION_TAG());
        mission.getDialog().findViewById(R.id.dialog_take_10_mission_accomp_button).performClick();
        waitFor(() -> servers.events("take.ten@example.com").contains("Take10"));

        // The dashboard is asked to show the grid again only after the mission dialog has closed.
        waitFor(() -> dialog(fragments, TakeTenMissionDialogFragment.Companion.getTAKE_TEN_MISSION_TAG()) == null);
        home.showTakeTenDialog();
        waitFor(() -> true);
        assertNull(dialog(fragments, TakeTenDialogFragment.Companion.getTAKE_10_DIALOG_TAG()));

        main.findViewById(R.id.ivTake10).performClick();
        waitFor(() -> dialog(fragments, TakeTenDialogFragment.Companion.getTAKE_10_DIALOG_TAG()) != null);
        dialog(fragments, TakeTenDialogFragment.Companion.getTAKE_10_DIALOG_TAG()).getDialog()
                .findViewById(R.id.dialog_take_10_remind_button).performClick();
        waitFor(() -> dialog(fragments, TakeTenDialogFragment.Companion.getTAKE_10_DIALOG_TAG()) == null);
        // The record is stored as JSON of TakeTenPrefModel, keyed by the user's email.
        TakeTenPrefModel held = new Gson().fromJson(main.getSharedPreferences(TakeTenUtil.TAKE_10_PREFERENCES_KEY,
                Context.MODE_PRIVATE).getString("take.ten@example.com", null), TakeTenPrefModel.class);
        assertEquals("week", held.getWaitPeriod());
        assertFalse(new TakeTenUtil(main).canShowTakeTen(false));
    }

    @Test
    public void takeTenWaitsADayAfterAMissionAndSevenDaysAfterRemindInAWeek() {
        Context context = RuntimeEnvironment.getApplication();
        ProfileUtils.Companion.getModel().setEmail("wait@example.com");
        // With no record for this email the first check returns true and an immediate second one
        // false, so the first stored the showing. Passing true still returns true right after.
        assertTrue(new TakeTenUtil(context).canShowTakeTen(false));
        assertFalse(new TakeTenUtil(context).canShowTakeTen(false));
        assertTrue(new TakeTenUtil(context).canShowTakeTen(true));

        // Each pair sits an hour either side of its limit: 23 and 25 hours for "day", 6 days 23
        // hours and 7 days 1 hour for "week".
        shownHoursAgo(context, 23, "day");
        assertFalse(new TakeTenUtil(context).canShowTakeTen(false));
        shownHoursAgo(context, 25, "day");
        assertTrue(new TakeTenUtil(context).canShowTakeTen(false));
        shownHoursAgo(context, 6 * 24 + 23, "week");
        assertFalse(new TakeTenUtil(context).canShowTakeTen(false));
        shownHoursAgo(context, 7 * 24 + 1, "week");
        assertTrue(new TakeTenUtil(context).canShowTakeTen(false));
    }

    /** Stores Take 10 as last shown that many hours ago, with that wait, in TakeTenUtil's format. */
    private static void shownHoursAgo(Context context, int hours, String waitPeriod) {
        // Built in UTC, so the hour offsets do not depend on the test machine's time zone.
        String shown = DateTime.now(DateTimeZone.UTC).minusHours(hours).toString(DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.mm"));
        // commit writes synchronously, so the TakeTenUtil created next already sees this record.
        context.getSharedPreferences(TakeTenUtil.TAKE_10_PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
                .putString("wait@example.com", new Gson().toJson(new TakeTenPrefModel("wait@example.com", shown, waitPeriod, false)))
                .commit();
    }

    private static DialogFragment dialog(FragmentManager fragments, String tag) {
        DialogFragment dialog = (DialogFragment) fragments.findFragmentByTag(tag);
        // A fragment found by its tag may still be in the manager with no dialog, or with one no
        // longer showing. Only a showing dialog counts, so the waits can treat null as "closed".
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
    }
}
