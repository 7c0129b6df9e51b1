package com.galtavik.paction;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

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
}
