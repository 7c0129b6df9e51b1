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
import android.widget.TextView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.galtavik.paction.core.services.CallbackResult;
import com.galtavik.paction.core.services.CognitoService;

import com.google.gson.JsonParser;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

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
        return id;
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

    /** Draws the activity's window into a PNG file; needs @GraphicsMode(NATIVE) on the test. */
    protected static File screenshot(Activity activity, String path) throws IOException {
        return draw(activity.getWindow().getDecorView(), path);
    }

    /** Draws the dialog's window into a PNG file; needs @GraphicsMode(NATIVE) on the test. */
    protected static File screenshot(Dialog dialog, String path) throws IOException {
        return draw(dialog.getWindow().getDecorView(), path);
    }

    private static File draw(View root, String path) throws IOException {
        // Lets pending layout passes run first, so the picture shows the views as they now are.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(path);
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
