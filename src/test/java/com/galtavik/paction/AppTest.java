package com.galtavik.paction;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.galtavik.paction.core.services.CallbackResult;
import com.galtavik.paction.badges.BadgesDialogFragment;
import com.galtavik.paction.core.entities.User;
import com.galtavik.paction.core.services.CognitoService;
import com.galtavik.paction.core.services.UserService;
import com.galtavik.paction.dashboard.vh.BaseVH;
import com.galtavik.paction.dataModel.HealthData;
import com.galtavik.paction.trackevent.TrackEventUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.google.gson.JsonParser;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.ReplacementServers;

/**
 * Starts the replacement servers on a free port of 127.0.0.1 and points the app at them, and runs
 * the main looper until the app has done what a test waits for.
 */
public abstract class AppTest {

    protected static ReplacementServers servers;

    @BeforeClass
    public static void startServers() throws Exception {
        // Retrofit tells a device by its VM and then calls back on the main thread, as the app expects.
        System.setProperty("java.vm.name", "Dalvik");
        servers = ReplacementServers.start(0);
        System.setProperty("paction.server", servers.baseUrl());
    }

    @AfterClass
    public static void stopServers() {
        System.clearProperty("paction.server");
        servers.stop();
    }

    /**
     * Starts the servers again on their port after servers.stop(), as they come back after an
     * outage: with their state afresh.
     */
    protected static void restartServers() throws IOException {
        servers = ReplacementServers.start(URI.create(servers.baseUrl()).getPort());
    }

    /** Installs the content providers of the manifest, as the device does at the app's start. */
    @Before
    public void installProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.galtavik.paction.com.squareup.picasso");
    }

    /**
     * Starts the app's sign-in service afresh on this test's application, as a new process would:
     * it otherwise keeps the application, session and hosted sign-in of the first test that ran.
     */
    @Before
    public void restartSignInService() {
        for (String field : new String[]{"cognitoService", "currentSession", "currentUserDetails", "currentAuth", "socialSignInHandler"}) {
            ReflectionHelpers.setStaticField(CognitoService.class, field, null);
        }
        CognitoService.init(RuntimeEnvironment.getApplication());
        // Process-wide state starts afresh in a new process; tests share one.
        Utils.isEmailVerificationDismissed = false;
        ReflectionHelpers.setField(HealthDataUtil.INSTANCE, "queryTime", 0L);
        BadgesDialogFragment.Companion.setChallengeBadgeAchieved(false);
    }

    /**
     * Lets the app's calls still in progress answer, and what they start run, within this test: a
     * late answer would otherwise reach the next test's main looper. Also for a test that switches
     * users, before it does.
     */
    @After
    public void settle() throws InterruptedException {
        letCallsAnswer();
    }

    protected static void letCallsAnswer() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5_000;
        while (!servers.quietFor(300) && System.currentTimeMillis() < deadline) {
            // The app's clock moves as fast as the real one here, so the wait leaves it in step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, advancing its clock, until the condition holds or 15 s have passed. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** The next screen the activity starts, waiting for it. */
    protected static Intent nextActivity(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The text of the activity's view with this id, or null while there is no such view. */
    protected static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** The text of the view with this id under root. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Registers and signs in through the app's sign-in service; returns the backend's user id. */
    protected static int signUpAndSignIn(String email) throws Exception {
        CognitoService.signOut();
        boolean[] signedIn = {false};
        CognitoService.emailSignUp(email, "Ann", "Lee", "Passw0rd!", new CallbackResult<Boolean>() {
            @Override public void onSuccess(Boolean confirmed) {
                CognitoService.emailSignIn(email, "Passw0rd!", new CallbackResult<CognitoUserSession>() {
                    @Override public void onSuccess(CognitoUserSession session) { signedIn[0] = true; }
                    @Override public void onFailure(Exception e) { throw new AssertionError(e); }
                });
            }
            @Override public void onFailure(Exception e) { throw new AssertionError(e); }
        });
        waitFor(() -> signedIn[0]);
        String user = backend("GET", "users/sub/" + CognitoService.getSub(), null);
        return JsonParser.parseString(user).getAsJsonObject().get("id").getAsInt();
    }

    protected static String backend(String method, String path, String json) throws IOException {
        Request request = new Request.Builder()
                .url(servers.baseUrl() + "/api.backend.example/v3/" + path)
                .header("Authorization", CognitoService.getJWTToken())
                .method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /**
     * A signed-in user who has answered the onboarding questions and chosen no tracker, so the
     * start flow opens the main screen; returns the backend's user id.
     */
    protected static int signedInUserAtMainScreen(String email) throws Exception {
        int id = signUpAndSignIn(email);
        backend("PUT", "users/" + id + "/onboarding",
                "[{\"questionKey\":\"activityLevel\",\"answerValue\":\"3\",\"isAnswered\":true}]");
        backend("POST", "users/" + id, "{\"syncSource\":\"None\"}");
        refreshUser();
        return id;
    }

    /** Uploads the signed-in user's health data as the app does after reading it, waiting for the answer. */
    protected static void upload(HealthData data) throws InterruptedException {
        boolean[] uploaded = {false};
        HealthDataUtil.INSTANCE.uploadHealthData(data, new HealthDataUtil.UploadListener() {
            @Override public void onUploadSuccess(boolean hasNewData) { uploaded[0] = true; }
            @Override public void onUploadFailed() { }
        }, true);
        waitFor(() -> uploaded[0]);
    }

    /** Uploads one workout of these minutes from start for the signed-in user. */
    protected static void uploadWorkout(Instant start, int minutes) throws InterruptedException {
        HealthData data = new HealthData();
        data.setWorkouts(List.of(workout(start, minutes)));
        upload(data);
    }

    protected static HealthData.WorkoutsBean workout(Instant start, int minutes) {
        HealthData.WorkoutsBean workout = new HealthData.WorkoutsBean();
        workout.setWorkoutType("paction.walking");
        workout.setStartDate(start.toString());
        workout.setEndDate(start.plusSeconds(minutes * 60L).toString());
        return workout;
    }

    /** Monday 00:00 UTC, weeksBack weeks before this week's; the backend's weeks start then. */
    protected static Instant monday(int weeksBack) {
        return LocalDate.now(ZoneOffset.UTC).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                .minusWeeks(weeksBack).atStartOfDay().toInstant(ZoneOffset.UTC);
    }

    /** Sends the event as the app does, waiting until the backend has it. */
    protected static void sendEvent(String email, String type) throws InterruptedException {
        int sent = servers.events(email).size();
        TrackEventUtil.getInstance().sendEvent(type);
        waitFor(() -> servers.events(email).size() > sent);
    }

    /** Loads the signed-in user from the backend into the app, as the start flow does. */
    protected static void refreshUser() throws InterruptedException {
        boolean[] loaded = {false};
        UserService.getInstance().refreshUser(new CallbackResult<User>() {
            @Override public void onSuccess(User user) { loaded[0] = true; }
            @Override public void onFailure(Exception e) { throw new AssertionError(e); }
        });
        waitFor(() -> loaded[0]);
    }

    /** Opens the link the backend sent to confirm this email, as the user would from their mail. */
    protected static void confirmEmail(String email) throws IOException {
        browse(servers.baseUrl() + servers.verificationLink(email));
    }

    /** Opens the page in a browser, as the user does with a link the app opens; returns its text. */
    protected static String browse(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new AssertionError(url + " failed: " + response.code());
            }
            return response.body().string();
        }
    }

    /**
     * Follows the hosted sign-in page back into the app: opens the activity that the manifest
     * names for the redirect URI the page opened.
     */
    protected static Activity followSignInRedirect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent redirect = shadowOf(app).getNextStartedActivity();
        ResolveInfo target = app.getPackageManager().resolveActivity(redirect, 0);
        return Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), redirect)
                .setup().get();
    }

    /** The message of the dialog shown last. */
    protected static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Whether the pixel endpoint has received this event with this parameter value. */
    protected static boolean pixelEvent(String event, String key, String value) {
        return servers.pixelEvents().stream().anyMatch(sent -> event.equals(sent.get("event")) && value.equals(sent.get(key)));
    }

    /** Draws the activity's window into a PNG file; needs @GraphicsMode(NATIVE) on the test. */
    protected static File screenshot(Activity activity, String path) throws IOException {
        return screenshot(activity.getWindow().getDecorView(), path);
    }

    /** Draws the dialog's window into a PNG file; needs @GraphicsMode(NATIVE) on the test. */
    protected static File screenshot(Dialog dialog, String path) throws IOException {
        return screenshot(dialog.getWindow().getDecorView(), path);
    }

    /** Draws the view into a PNG file; needs @GraphicsMode(NATIVE) on the test. */
    protected static File screenshot(View root, String path) throws IOException {
        // Lets pending layout passes run first, so the picture shows the views as they now are.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(path);
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /**
     * On the main screen, opens the Search tab and submits the query as typed on the keyboard;
     * returns the result list once the CMS's answer is shown in it.
     */
    protected static RecyclerView search(MainActivity main, String query) throws InterruptedException {
        return searchResults(main, () -> {
            EditText text = main.findViewById(R.id.search_src_text);
            text.setText(query);
            text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        });
    }

    /** Opens the Search tab, runs the user's action there and waits for the results it shows. */
    protected static RecyclerView searchResults(MainActivity main, Runnable action) throws InterruptedException {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_search);
        waitFor(() -> main.findViewById(R.id.rv_search) != null);
        RecyclerView results = main.findViewById(R.id.rv_search);
        int[] shown = {0};
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { shown[0]++; }
        };
        results.getAdapter().registerAdapterDataObserver(observer);
        action.run();
        waitFor(() -> shown[0] > 0);
        results.getAdapter().unregisterAdapterDataObserver(observer);
        shadowOf(Looper.getMainLooper()).idle();
        return results;
    }

    /** Taps the search result card with this title and returns the screen it starts. */
    protected static Intent openSearchResult(MainActivity main, String query, String title) throws InterruptedException {
        RecyclerView results = search(main, query);
        for (int i = 0; i < results.getAdapter().getItemCount(); i++) {
            results.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            BaseVH card = (BaseVH) results.findViewHolderForAdapterPosition(i);
            if (card.mData.getTitle().equals(title)) {
                card.itemView.performClick();
                return nextActivity(main);
            }
        }
        throw new AssertionError("no card " + title + " for " + query);
    }
}
