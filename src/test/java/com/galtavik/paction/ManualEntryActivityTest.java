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
        waitFor(() -> "0".equals(text(main, R.id.tv_min)));

        main.findViewById(R.id.iv_manual).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.cl_running).performClick();
        Intent entryIntent = nextActivity(main);
        controller.pause().stop();

        ActivityController<ManualEntryActivity> entryController =
                Robolectric.buildActivity(ManualEntryActivity.class, entryIntent).setup();
        ManualEntryActivity entry = entryController.get();
        ArrayList<View> fifteen = new ArrayList<>();
        entry.getWindow().getDecorView().findViewsWithText(fifteen, "15", View.FIND_VIEWS_WITH_TEXT);
        fifteen.get(0).performClick();
        long settle = System.currentTimeMillis() + 3_000;
        waitFor(() -> System.currentTimeMillis() > settle);
        screenshot(entry, "target/shots/j18-entry.png");
        ArrayList<View> submit = new ArrayList<>();
        entry.getWindow().getDecorView().findViewsWithText(submit, "Submit", View.FIND_VIEWS_WITH_TEXT);
        submit.get(0).performClick();
        waitFor(entry::isFinishing);
        Intent result = shadowOf(entry).getResultIntent();
        assertEquals(15, result.getIntExtra("activity_mins", 0));

        shadowOf(main).receiveResult(entryIntent, Activity.RESULT_OK, result);
        controller.start().resume();
        waitFor(() -> "15 minutes of running or wheeling added!".equals(text(main, R.id.tv_title1)));
        JsonObject week = JsonParser.parseString(backend("GET", "users/" + id + "/health/activeMinutes", null))
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(15, week.get("activeMinutes").getAsInt());
        waitFor(() -> "15".equals(text(main, R.id.tv_min)));
        screenshot(main, "target/shots/j18-home.png");
    }
}
