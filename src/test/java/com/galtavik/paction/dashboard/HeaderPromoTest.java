/*
 * Signs a user in, confirms the email, starts the main screen and checks that both title lines of
 * the home header show the dashboard promo, then saves a screenshot. The fixed 400 by 800 dp
 * screen keeps the screenshot's size the same on every run.
 */
package com.galtavik.paction.dashboard;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.galtavik.paction.AppTest;
import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class HeaderPromoTest extends AppTest {

    @Test
    public void homeHeaderShowsTheDashboardPromo() throws Exception {
        signedInUserAtMainScreen("promo@example.com");
        confirmEmail("promo@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The title arrives after the screen starts, so the test waits for the first line's text
        // before it reads the second.
        waitFor(() -> main.findViewById(R.id.tv_title1) != null
                && "Earn 2 ballots today".equals(((TextView) main.findViewById(R.id.tv_title1)).getText().toString()));
        assertEquals("Read three articles for the Reader badge",
                ((TextView) main.findViewById(R.id.tv_title2)).getText().toString());
        screenshot(main, "target/home-promo.png");
    }
}
