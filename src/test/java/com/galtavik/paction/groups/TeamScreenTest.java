package com.galtavik.paction.groups;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galtavik.paction.AppTest;
import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;
import com.galtavik.paction.core.services.CognitoService;
import com.galtavik.paction.splash.SplashActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the team screens as a user reaches them: the start flow opens the main screen, whose home
 * screen loads the challenges and the user's team; the Teams item and the screens lead on.
 */
public abstract class TeamScreenTest extends AppTest {

    /** The anytime challenges of the seed data. */
    protected static final String STEPS_CHALLENGE = "0c5e7f3a-6b1d-4c2e-8f90-1a2b3c4d5e01";
    protected static final String MOVE_CHALLENGE = "0c5e7f3a-6b1d-4c2e-8f90-1a2b3c4d5e02";

    /** The backend's id of the user at the main screen. */
    protected static int userId;

    /** The main screen {@link #start} opened last. */
    private static ActivityController<MainActivity> mainScreen;

    /** The team state MainActivity shares between screens belongs to the app run, not the test class. */
    @Before
    public void noTeamLoadedYet() {
        MainActivity.isGroupObjectLoaded = false;
        MainActivity.groupObjectGlobal = null;
        MainActivity.groupAnytimeChallengeObject = null;
        MainActivity.immediateClickOfGroup = false;
        MainActivity.isTrueNorthInfoPageOpened = false;
        MainActivity.isTrueNorthFromNewsTicker = false;
        MainActivity.isMilestoneAchievedGlobal = false;
        MainActivity.currentMilestoneGlobal = null;
    }

    /**
     * Signs the user in, confirms the email when asked, starts the app and waits on the home screen
     * until it has loaded the user's team (or found none).
     */
    protected static MainActivity home(String email, boolean confirmed) throws Exception {
        userId = signedInUserAtMainScreen(email);
        if (confirmed) {
            confirmEmail(email);
        }
        return start();
    }

    /** As {@link #home}, for a confirmed user who has made a team with this name. */
    protected static MainActivity homeWithTeam(String email, String team) throws Exception {
        userId = signedInUserAtMainScreen(email);
        confirmEmail(email);
        backend("POST", "groups/all/groups", "{\"name\":\"" + team + "\",\"app_user_id\":" + userId + "}");
        return start();
    }

    /** As {@link #home}, for a confirmed user who has joined the team with this code. */
    protected static MainActivity homeInTeam(String email, String code) throws Exception {
        memberOf(email, code);
        return start();
    }

    /**
     * Signs in a confirmed user who answered the onboarding and joins the team with this code, so
     * that {@link #start} then opens the main screen for them.
     */
    protected static void memberOf(String email, String code) throws Exception {
        userId = signedInUserAtMainScreen(email);
        confirmEmail(email);
        backend("POST", "groups/members", "{\"app_user_id\":" + userId + ",\"invite_code\":\"" + code + "\"}");
    }

    /**
     * As {@link #home}, for the member of a team of two whose captain, then the member, uploaded
     * these move minutes on each of the last days.
     */
    protected static MainActivity homeInTeamOfTwo(String name, String team, int captainMinutes, int memberMinutes, int days) throws Exception {
        String code = teamFor(signUpAndSignIn(name + ".captain@example.com"), team);
        upload(0, captainMinutes, days);
        memberOf(name + ".walker@example.com", code);
        upload(0, memberMinutes, days);
        return start();
    }

    /** Starts the app for the signed-in user and waits on the home screen until it has loaded the team. */
    protected static MainActivity start() throws Exception {
        Intent next = nextActivity(Robolectric.buildActivity(SplashActivity.class).setup().get());
        mainScreen = Robolectric.buildActivity(MainActivity.class, next).setup();
        waitFor(() -> MainActivity.isGroupObjectLoaded);
        return mainScreen.get();
    }

    /** Turns the device: the main screen {@link #start} opened is made anew from its saved state; returns it. */
    protected static MainActivity rotate() {
        mainScreen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        return mainScreen.get();
    }

    /** Whether the signed-in member has earned a badge of this type. */
    protected static boolean earned(String type) throws IOException {
        for (JsonElement badge : JsonParser.parseString(backend("GET", "users/" + userId + "/badges", null)).getAsJsonArray()) {
            if (badge.getAsJsonObject().get("type").getAsString().equals(type)) {
                return badge.getAsJsonObject().get("status").getAsString().equals("earned");
            }
        }
        return false;
    }

    /** The user's team as the backend has it, or null. */
    protected static JsonObject team() throws Exception {
        String body = backend("GET", "groups/all/groups?app_user_id=" + userId, null);
        return body.isEmpty() ? null : JsonParser.parseString(body).getAsJsonObject();
    }

    /** Creates a team for a new user through the backend; returns the team's invite code. */
    protected static String teamOf(String email, String name) throws Exception {
        return teamFor(signUpAndSignIn(email), name);
    }

    /** Creates a team for this user through the backend; returns the team's invite code. */
    protected static String teamFor(int id, String name) throws Exception {
        JsonObject team = JsonParser.parseString(backend("POST", "groups/all/groups",
                "{\"name\":\"" + name + "\",\"app_user_id\":" + id + "}")).getAsJsonObject();
        return team.getAsJsonArray("group_invites").get(0).getAsJsonObject().get("invite_code").getAsString();
    }

    /** Joins a new user to the team with this code through the backend; returns the HTTP body. */
    protected static String join(String email, String code) throws Exception {
        int id = signUpAndSignIn(email);
        return backend("POST", "groups/members", "{\"app_user_id\":" + id + ",\"invite_code\":\"" + code + "\"}");
    }

    /**
     * Enters the team of the user with this id in the challenge with this id from this day (UTC),
     * as the team's captain does on the create screen; returns the team's entry.
     */
    protected static JsonObject startChallenge(int id, String challenge, LocalDate launch) throws IOException {
        return startChallenge(id, challenge, launch.atStartOfDay());
    }

    /** As above, from this moment (UTC). */
    protected static JsonObject startChallenge(int id, String challenge, LocalDateTime launch) throws IOException {
        JsonObject team = JsonParser.parseString(backend("GET", "groups/all/groups?app_user_id=" + id, null)).getAsJsonObject();
        JsonObject body = new JsonObject();
        body.addProperty("group", team.get("id").getAsString());
        body.addProperty("customer", team.getAsJsonArray("group_members").get(0).getAsJsonObject().get("customer_id").getAsString());
        body.addProperty("challenge", challenge);
        body.addProperty("launch_at", launch.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")) + "+00:00");
        body.addProperty("app_user_id", String.valueOf(id));
        return JsonParser.parseString(backend("POST", "groups/challenges", body.toString())).getAsJsonObject();
    }

    /**
     * Uploads, as the signed-in user's phone does after a sync, these steps and move minutes at
     * noon (UTC) on each of this many days before today.
     */
    protected static void upload(int steps, int moveMinutes, int days) throws IOException {
        JsonArray stepSamples = new JsonArray();
        JsonArray moveSamples = new JsonArray();
        for (int day = 1; day <= days; day++) {
            Instant start = LocalDate.now(ZoneOffset.UTC).minusDays(day).atTime(12, 0).toInstant(ZoneOffset.UTC);
            stepSamples.add(sample(start, steps));
            moveSamples.add(sample(start, moveMinutes));
        }
        JsonObject data = new JsonObject();
        data.add("steps", stepSamples);
        data.add("moveMinutes", moveSamples);
        ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        try (OutputStream out = new GZIPOutputStream(gzip)) {
            out.write(data.toString().getBytes(StandardCharsets.UTF_8));
        }
        int id = JsonParser.parseString(backend("GET", "users/sub/" + CognitoService.getSub(), null)).getAsJsonObject().get("id").getAsInt();
        Request request = new Request.Builder()
                .url(servers.baseUrl() + "/api-gateway.example/v3/users/" + id + "/health/dataFile")
                .header("Authorization", CognitoService.getJWTToken())
                .post(RequestBody.create(MediaType.parse("application/gzip"), gzip.toByteArray()))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new AssertionError("upload failed: " + response.code());
            }
        }
    }

    private static JsonObject sample(Instant start, int quantity) {
        JsonObject sample = new JsonObject();
        sample.addProperty("startDate", start.toString());
        sample.addProperty("endDate", start.plus(Duration.ofMinutes(40)).toString());
        sample.addProperty("quantity", quantity);
        return sample;
    }

    /** Taps the Teams item once it takes taps: the home screen turns the items off while it loads. */
    protected static void tapTeams() throws InterruptedException {
        waitFor(() -> MainActivity.mBottomNavigatorView.getMenu().findItem(R.id.navigation_group).isEnabled());
        MainActivity.mBottomNavigatorView.setSelectedItemId(R.id.navigation_group);
    }

    protected static void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen shown in the main screen's container, once it is of this type. */
    protected static <T extends Fragment> T screen(MainActivity main, Class<T> type) throws InterruptedException {
        try {
            waitFor(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container)));
        } catch (AssertionError e) {
            throw new AssertionError("expected " + type.getSimpleName() + ", shown: "
                    + main.getSupportFragmentManager().findFragmentById(R.id.container)
                    + ", team loaded: " + MainActivity.isGroupObjectLoaded + ", team: " + MainActivity.groupObjectGlobal, e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return type.cast(main.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /**
     * Draws a dialog's content into a PNG file, laid out at the width of the activity's window;
     * needs @GraphicsMode(NATIVE) on the test.
     */
    protected static void screenshot(DialogFragment dialog, MainActivity main, String path) throws IOException {
        View root = dialog.requireView();
        root.measure(View.MeasureSpec.makeMeasureSpec(main.getWindow().getDecorView().getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The row of the list at this position; the team screens lay out every row of their lists. */
    protected static View item(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the view with this id in each row of the list, in order. */
    protected static List<String> column(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(item(list, i), id));
        }
        return texts;
    }

    /**
     * Binds a new holder of the list's adapter to one row, recycles it through the list's recycler
     * as scrolling does, and binds it to another row; returns it.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static RecyclerView.ViewHolder rebound(RecyclerView list, int first, int then) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(first));
        adapter.bindViewHolder(holder, first);
        list.getRecycledViewPool().clear();
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(list, "mRecycler"), "addViewHolderToRecycledViewPool",
                ReflectionHelpers.ClassParameter.from(RecyclerView.ViewHolder.class, holder),
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        holder = list.getRecycledViewPool().getRecycledView(adapter.getItemViewType(then));
        adapter.bindViewHolder(holder, then);
        return holder;
    }

    protected static boolean shown(View root, int id) {
        return root.findViewById(id).isShown();
    }
}
