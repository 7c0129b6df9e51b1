package com.galtavik.paction;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galtavik.paction.core.services.CognitoService;
import com.galtavik.paction.splash.SplashActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches the launcher activity against the replacement servers, lets it
 * run its start flow, prints the screen it ends on and saves a screenshot of it to
 * target/start-screen.png. Run on its own with -Dtest=StartApp; not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        CognitoService.signOut();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Started " + screen.getClass().getName());
        for (int step = 0; step < 5; step++) {
            Activity current = screen;
            try {
                waitFor(() -> shadowOf(current).peekNextStartedActivity() != null);
            } catch (AssertionError settled) {
                break;
            }
            Intent next = shadowOf(current).getNextStartedActivity();
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("Opened " + screen.getClass().getName());
        }
        File png = screenshot(screen, "target/start-screen.png");
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (screenshot " + png.getAbsolutePath() + ")");
    }
}
