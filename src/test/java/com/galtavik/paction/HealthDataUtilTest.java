/*
 * Robolectric tests of the Google Fit sync run by HealthDataUtil and of how its results reach the
 * home screen and the backend. One test swaps in a listener on the sync progress bar to catch the
 * updating label mid-sync, then checks the last-updated text and the ring. Other tests check that
 * a fetch with revoked access or an unreachable backend ends without RxJava errors, and that a
 * user without a tracker is offered connect. The remaining tests cover how the query window's
 * start is chosen per user and how uploaded samples fold into days and weeks. grantGoogleFit and
 * steps build the Google Fit grants and step samples that these tests share.
 */
package com.galtavik.paction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galtavik.paction.dataModel.HealthData;
import com.galtavik.paction.profile.fitnesstracker.FitnessTrackerFragment;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HealthDataUtilTest extends AppTest {

    @Test
    public void googleFitSamplesSinceJoiningAreUploadedAndTheRingShowsThem() throws Exception {
        int id = signedInUserAtMainScreen("fit.user@example.com");
        // The user's sync source is set to GoogleFit and the join date moved to three hours ago.
        // The user is then reloaded so the app sees both.
        backend("POST", "users/" + id, "{\"syncSource\":\"GoogleFit\"}");
        servers.memberSince("fit.user@example.com", Instant.now().minus(3, ChronoUnit.HOURS));
        refreshUser();
        grantGoogleFit();

        // The bar is watched from the moment the home screen has its views, before it resumes and syncs.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        MainActivity main = controller.get();
        View updating = main.findViewById(R.id.tv_updating);
        SyncProgressBar progress = main.findViewById(R.id.pb_sync_progress);
        // The bar's own listener is kept so that the replacement can still hand each completion on
        // to it at the end.
        SyncProgressBar.SyncProgressListener bar = progress.getListener();
        // One-element arrays let the lambda update these counters, since it can only capture
        // effectively final locals.
        boolean[] updatingUntilProgressEnd = {false};
        int[] progressEnds = {0};
        progress.setListener(() -> {
            progressEnds[0]++;
            // Only the first completion seen while the updating label is visible is screenshotted.
            // The app bar is expanded without animation first so the label is in view.
            if (!updatingUntilProgressEnd[0] && updating.getVisibility() == View.VISIBLE) {
                updatingUntilProgressEnd[0] = true;
                ((AppBarLayout) main.findViewById(R.id.app_bar_layout)).setExpanded(true, false);
                try {
                    screenshot(main, "target/shots/j20-updating.png");
                } catch (IOException e) {
                    // The listener can't throw the checked IOException, so it is rethrown
                    // unchecked.
                    throw new UncheckedIOException(e);
                }
            }
            bar.onSyncProgressComplete();
        });
        // Resuming and showing the activity starts the sync, and by then the listener is already
        // in place.
        controller.postCreate(null).resume().visible();
        waitFor(() -> updatingUntilProgressEnd[0]);
        waitFor(() -> main.findViewById(R.id.tv_last_updated_device).getVisibility() == View.VISIBLE);
        // Matches text such as "Last updated 3 min ago".
        assertTrue(text(main, R.id.tv_last_updated_device).matches("Last updated \\d+ min ago"));

        JsonObject week = JsonParser.parseString(backend("GET", "users/" + id + "/health/activeMinutes", null))
                .getAsJsonArray().get(0).getAsJsonObject();
        waitFor(() -> week.get("activeMinutes").getAsString().equals(text(main, R.id.tv_min)));
        screenshot(main, "target/shots/j20-synced.png");
        // One sync runs the bar once, and the hidden bar runs no more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, progressEnds[0]);
    }

    @Test
    public void aFetchWhoseReadsOrUserLoadFailEndsWithoutCrashing() throws Exception {
        signUpAndSignIn("revoked.user@example.com");
        servers.memberSince("revoked.user@example.com", Instant.now().minus(3, ChronoUnit.DAYS));
        refreshUser();
        // Google Fit was connected, but its activity access has since been taken back.
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the body-read scope is granted, so activity reads lack access even though the
        // runtime permission is given.
        GoogleSignIn.requestPermissions(any, 0, null, Fitness.SCOPE_BODY_READ);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACTIVITY_RECOGNITION");
        List<Throwable> crashes = new ArrayList<>();
        // Errors that RxJava can't deliver go into this list instead of crashing, and the list
        // must stay empty.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            HealthDataUtil.INSTANCE.getGoogleFitData(any);
            // Each day's step read is asked for before any answer is handled, as on a device.
            Thread.sleep(500);
            // The fetch is expected to end with the Google account signed out.
            waitFor(() -> GoogleSignIn.getLastSignedInAccount(any) == null);
            assertEquals(List.of(), crashes);
        } finally {
            // Restoring the default handler keeps this list out of later tests.
            RxJavaPlugins.setErrorHandler(null);
        }

        signUpAndSignIn("offline.user@example.com");
        grantGoogleFit();
        // The new user was never loaded on this device, and now the backend can't be reached.
        servers.stop();
        try {
            HealthDataUtil.INSTANCE.getGoogleFitData(any);
            long settled = System.currentTimeMillis() + 3_000;
            waitFor(() -> System.currentTimeMillis() > settled);
        } finally {
            startServers();
        }
    }

    @Test
    public void withoutATrackerTheSyncBarOffersConnect() throws Exception {
        signedInUserAtMainScreen("no.tracker@example.com");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView connect = main.findViewById(R.id.tv_fit_device_connect_btn);
        waitFor(() -> connect.getVisibility() == View.VISIBLE);
        ((AppBarLayout) main.findViewById(R.id.app_bar_layout)).setExpanded(true, false);
        waitFor(() -> true);
        screenshot(main, "target/shots/j20-connect.png");
        connect.performClick();
        waitFor(() -> main.getSupportFragmentManager()
                .findFragmentByTag(FitnessTrackerFragment.Companion.getFITNESS_TRACKER_FRAGMENT_TAG()) != null);
        screenshot(main, "target/shots/j20-tracker.png");
    }

    @Test
    public void theQueryWindowStartsWhenTheUserJoinedOrLastUploadedAndAtMostFourWeeksBack() throws Exception {
        signUpAndSignIn("window.user@example.com");
        Instant joined = Instant.now().minus(3, ChronoUnit.DAYS).truncatedTo(ChronoUnit.MILLIS);
        servers.memberSince("window.user@example.com", joined);
        refreshUser();
        // The user joined three days ago, within the four-week limit, so the window starts exactly
        // at the join time. Truncating to milliseconds lets the two values compare equal.
        assertEquals(joined.toEpochMilli(), HealthDataUtil.INSTANCE.getLastQueryTime());

        servers.memberSince("window.user@example.com", Instant.now().minus(60, ChronoUnit.DAYS));
        refreshUser();
        // A join date 60 days ago is clamped to 28 days back, with five seconds of slack for the
        // time the test takes.
        assertEquals(Instant.now().minus(28, ChronoUnit.DAYS).toEpochMilli(), HealthDataUtil.INSTANCE.getLastQueryTime(), 5_000);

        grantGoogleFit();
        HealthDataUtil.INSTANCE.getGoogleFitData(Robolectric.buildActivity(Activity.class).setup().get());
        // The newest sample ends 40 minutes before the query, which runs during the wait.
        long newestSampleEndBefore = System.currentTimeMillis() / 60_000 * 60_000 - 40 * 60_000;
        waitFor(() -> HealthDataUtil.INSTANCE.getLastQueryTime() > joined.toEpochMilli());
        long newestSampleEndAfter = System.currentTimeMillis() / 60_000 * 60_000 - 40 * 60_000;
        long lastQueryTime = HealthDataUtil.INSTANCE.getLastQueryTime();
        // After a fetch, the window start moves to the newest sample's end.
        assertTrue(lastQueryTime >= newestSampleEndBefore && lastQueryTime <= newestSampleEndAfter);

        signUpAndSignIn("other.user@example.com");
        Instant otherJoined = Instant.now().minus(2, ChronoUnit.HOURS).truncatedTo(ChronoUnit.MILLIS);
        servers.memberSince("other.user@example.com", otherJoined);
        refreshUser();
        // A different user gets their own join time, not the previous user's upload point.
        assertEquals(otherJoined.toEpochMilli(), HealthDataUtil.INSTANCE.getLastQueryTime());
    }

    @Test
    public void uploadsFoldIntoTheDaysOfTheLastFourWeeksCountingEachActiveMinuteOnce() throws Exception {
        int id = signUpAndSignIn("fold.user@example.com");
        // An activity level of 8 yields the 200-minute weekly goal checked below.
        backend("PUT", "users/" + id + "/onboarding", "[{\"questionKey\":\"activityLevel\",\"answerValue\":\"8\",\"isAnswered\":true}]");
        LocalDate monday = LocalDate.now(ZoneOffset.UTC).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        // Monday two weeks back at 10:00 UTC; every sample is placed relative to it.
        Instant twoWeeksBack = monday.minusWeeks(2).atTime(10, 0).toInstant(ZoneOffset.UTC);
        HealthData data = new HealthData();
        data.setSteps(List.of(steps(twoWeeksBack, 1000), steps(twoWeeksBack.plusSeconds(3600), 500),
                steps(twoWeeksBack.plus(7, ChronoUnit.DAYS), 800)));
        HealthData.MoveMinutesBean move = new HealthData.MoveMinutesBean();
        move.setStartDate(twoWeeksBack.toString());
        move.setEndDate(twoWeeksBack.plusSeconds(30 * 60).toString());
        move.setQuantity(30);
        data.setMoveMinutes(List.of(move));
        HealthData.HeartPointsBean points = new HealthData.HeartPointsBean();
        points.setStartDate(twoWeeksBack.toString());
        points.setEndDate(twoWeeksBack.plusSeconds(45 * 60).toString());
        points.setHeartPoints(40);
        data.setHeartPoints(List.of(points));
        data.setWorkouts(List.of(workout(twoWeeksBack, 30), workout(twoWeeksBack.plus(6, ChronoUnit.DAYS), 20)));
        upload(data);
        // Uploading the same data twice must not double anything. The first day still has 1500
        // steps (1000 at 10:00 plus 500 at 11:00), not 3000.
        upload(data);

        JsonArray weeks = JsonParser.parseString(backend("GET", "users/" + id + "/health/activeMinutes", null)).getAsJsonArray();
        assertEquals(4, weeks.size());
        JsonObject week = weeks.get(2).getAsJsonObject();
        assertEquals(monday.minusWeeks(2).toString(), week.get("weekDate").getAsString());
        // 65 = 45 on the first day, where the 10:00–10:45 heart-points span and the 10:00 workout
        // overlap and count once, plus 20 from the workout six days later.
        assertEquals(65, week.get("activeMinutes").getAsInt());
        assertEquals(200, week.get("goalMinutes").getAsInt());
        JsonObject firstDay = week.getAsJsonArray("dailies").get(0).getAsJsonObject();
        assertEquals(1500, firstDay.get("steps").getAsInt());
        assertEquals(30, firstDay.get("moveMinutes").getAsInt());
        assertEquals(45, firstDay.get("activeMinutes").getAsInt());
        assertEquals(7, week.getAsJsonArray("dailies").size());
        // The steps sample seven days after the first lands on the first day of the next week, at
        // index 1.
        assertEquals(800, weeks.get(1).getAsJsonObject().getAsJsonArray("dailies").get(0).getAsJsonObject().get("steps").getAsInt());
        assertEquals(monday.toString(), weeks.get(0).getAsJsonObject().get("weekDate").getAsString());
    }

    /**
     * A 10-minute steps sample of the given count, beginning at start.
     */
    private static HealthData.StepsBean steps(Instant start, int count) {
        HealthData.StepsBean steps = new HealthData.StepsBean();
        steps.setStartDate(start.toString());
        steps.setEndDate(start.plusSeconds(600).toString());
        steps.setSampleType("steps");
        steps.setQuantity(count);
        return steps;
    }

    /** The user has connected Google Fit and allowed activity recognition on the device. */
    private static void grantGoogleFit() {
        // Grants the four Google Fit read scopes through GoogleSignIn, plus the
        // activity-recognition runtime permission on the application.
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleSignIn.requestPermissions(any, 0, null, Fitness.SCOPE_ACTIVITY_READ, Fitness.SCOPE_BODY_READ,
                Fitness.SCOPE_LOCATION_READ, Fitness.SCOPE_NUTRITION_READ);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACTIVITY_RECOGNITION");
    }
}
