/*
 * Tests the team challenge tour that opens from the Teams item on the home screen, using
 * TeamScreenTest's helpers: home starts a signed-in main screen, tapTeams opens the tour, screen
 * waits for a given activity, and shown and tap work on views by id. The second argument to home
 * is true in the confirmed-user test and false in the unconfirmed one. One test skips from the
 * first page to joining a team; the other goes to the last page, where Let's do it replaces skip
 * and sends the unconfirmed user to confirm the email.
 */
package com.galtavik.paction.groupChallengeTour;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.galtavik.paction.GetStartedAnytimeChallenge;
import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;
import com.galtavik.paction.groups.TeamScreenTest;
import com.galtavik.paction.groups.joinGroup.JoiningGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J35: the team challenge tour a user without a team gets from the Teams item, and where it leads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class GroupChallengeTourTest extends TeamScreenTest {

    @Test
    public void skippingTheTourLeadsAConfirmedUserToJoiningATeam() throws Exception {
        MainActivity main = home("tour@example.com", true);
        tapTeams();
        screen(main, GroupChallengeTour.class);
        View window = main.getWindow().getDecorView();
        // The first page offers skip but not Let's do it.
        assertTrue(shown(window, R.id.skip_intro));
        assertFalse(shown(window, R.id.letsDoIt));
        screenshot(main, "target/J35-tour.png");

        tap(main, R.id.skip_intro);
        screen(main, JoiningGroupActivity.class);
    }

    @Test
    public void theLastPagesLetsDoItSendsAnUnconfirmedUserToConfirmTheEmail() throws Exception {
        MainActivity main = home("tour.unconfirmed@example.com", false);
        tapTeams();
        screen(main, GroupChallengeTour.class);
        ViewPager2 pager = main.findViewById(R.id.introSliderViewPager);
        // Index 4 is the tour's last page; the move is animated, so the button is waited for, not
        // checked at once.
        pager.setCurrentItem(4, true);
        waitFor(() -> shown(main.getWindow().getDecorView(), R.id.letsDoIt));
        assertFalse(shown(main.getWindow().getDecorView(), R.id.skip_intro));

        tap(main, R.id.letsDoIt);
        screen(main, GetStartedAnytimeChallenge.class);
        waitFor(() -> shown(main.getWindow().getDecorView(), R.id.email_verification));
        // For the unconfirmed user the email verification prompt shows and the get-started button
        // does not.
        assertFalse(shown(main.getWindow().getDecorView(), R.id.btn_get_started_anytime));
        screenshot(main, "target/J35-unconfirmed.png");
    }
}
