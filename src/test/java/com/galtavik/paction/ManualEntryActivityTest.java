/*
 * Robolectric test that logs two manual activity entries from the home screen and checks that each
 * is uploaded and added to the header. logEntry drives one round trip: home's picker starts
 * ManualEntryActivity, and home is paused and stopped. The entry screen then picks a duration and
 * submits, and its result is fed back to home before home resumes.
 */
package com.galtavik.paction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.galtavik.paction.dashboard.manualentry.ManualEntryActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManualEntryActivityTest extends AppTest {

    @Test
    public void aManualRunIsUploadedAndTheHomeHeaderShowsIt() throws Exception {
        int id = signedInUserAtMainScreen("manual.entry@example.com");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // A new user starts with 0 active minutes in the header.
        waitFor(() -> "0".equals(text(main, R.id.tv_min)));

        logEntry(controller, R.id.cl_running, 15);
        waitFor(() -> "15 minutes of running or wheeling added!".equals(text(main, R.id.tv_title1)));
        JsonObject week = JsonParser.parseString(backend("GET", "users/" + id + "/health/activeMinutes", null))
                .getAsJsonArray().get(0).getAsJsonObject();
        // The backend's current week holds the 15 entered minutes.
        assertEquals(15, week.get("activeMinutes").getAsInt());
        waitFor(() -> "15".equals(text(main, R.id.tv_min)));

        // A second entry, backdated to end now as well, adds its own minutes.
        logEntry(controller, R.id.cl_yoga_pilates, 20);
        waitFor(() -> "20 minutes of yoga or pilates added!".equals(text(main, R.id.tv_title1)));
        // The header total is the sum of both entries, 15 + 20 = 35.
        waitFor(() -> "35".equals(text(main, R.id.tv_min)));
        screenshot(main, "target/shots/j18-home.png");
    }

    /** Logs an entry of the activity and minutes from home's manual-entry picker, back on home after. */
    private static void logEntry(ActivityController<MainActivity> controller, int activity, int minutes) throws Exception {
        MainActivity main = controller.get();
        main.findViewById(R.id.iv_manual).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(activity).performClick();
        Intent entryIntent = nextActivity(main);
        // Home goes to the background as it would when the entry screen covers it, and it comes
        // back at the end.
        controller.pause().stop();

        ManualEntryActivity entry = Robolectric.buildActivity(ManualEntryActivity.class, entryIntent).setup().get();
        ArrayList<View> duration = new ArrayList<>();
        // The duration option is the first view whose text matches the minutes value.
        entry.getWindow().getDecorView().findViewsWithText(duration, String.valueOf(minutes), View.FIND_VIEWS_WITH_TEXT);
        duration.get(0).performClick();
        long settle = System.currentTimeMillis() + 3_000;
        waitFor(() -> System.currentTimeMillis() > settle);
        screenshot(entry, "target/shots/j18-entry.png");
        ArrayList<View> submit = new ArrayList<>();
        entry.getWindow().getDecorView().findViewsWithText(submit, "Submit", View.FIND_VIEWS_WITH_TEXT);
        submit.get(0).performClick();
        waitFor(entry::isFinishing);
        Intent result = shadowOf(entry).getResultIntent();
        // The finished entry screen returns the chosen minutes as activity_mins.
        assertEquals(minutes, result.getIntExtra("activity_mins", 0));

        // The result reaches home through its activity-result path with RESULT_OK, before home
        // starts and resumes again.
        shadowOf(main).receiveResult(entryIntent, Activity.RESULT_OK, result);
        controller.start().resume();
    }
}
