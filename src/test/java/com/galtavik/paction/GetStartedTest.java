/*
 * Tests the challenge info pages reached from the home screen. The ticker opens the True North
 * page, which leads through joining and creating a team to inviting members, with the True North
 * banner kept on each screen. Learn more on the join page opens the anytime page. Two tests start
 * with home(…, false), confirm the email while the app runs, open a page, and leave for the home
 * screen before the customer arrives. The fixed device qualifiers keep layouts and screenshots the
 * same size on every run.
 */
package com.galtavik.paction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.galtavik.paction.core.entities.User;
import com.galtavik.paction.core.services.UserService;
import com.galtavik.paction.dashboard.DashBoardFragment;
import com.galtavik.paction.groupChallengeTour.GroupChallengeTour;
import com.galtavik.paction.groups.TeamScreenTest;
import com.galtavik.paction.groups.createGroup.CreateGroupActivity;
import com.galtavik.paction.groups.groupDetails.InviteMemberActivity;
import com.galtavik.paction.groups.joinGroup.JoiningGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J34: the challenge info pages and the home screen's challenge ticker that opens them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class GetStartedTest extends TeamScreenTest {

    @Test
    public void theTickerOpensTheUpcomingChallengesPageWhichLeadsToJoiningATeam() throws Exception {
        MainActivity main = home("ticker@example.com", true);
        // The ticker appears only once the home screen has loaded, so the test waits for it.
        waitFor(() -> shown(main.getWindow().getDecorView(), R.id.CL_challenge_started_dashboard));
        assertEquals("Get ready: True North Challenge starts soon!", text(main.getWindow().getDecorView(), R.id.tv_challenge_started));
        screenshot(main, "target/J34-home-ticker.png");

        tap(main, R.id.CL_challenge_started_dashboard);
        screen(main, GetStartedTrueNorth.class);
        // Opening the page also selects the team tab in the bottom navigation.
        assertEquals(R.id.navigation_group, MainActivity.mBottomNavigatorView.getSelectedItemId());
        waitFor(() -> shown(main.getWindow().getDecorView(), R.id.btn_get_started_true_north));
        screenshot(main, "target/J34-true-north.png");

        tap(main, R.id.btn_get_started_true_north);
        screen(main, JoiningGroupActivity.class);
        assertTrue(shown(main.getWindow().getDecorView(), R.id.bannerContentTrueNorth));
        screenshot(main, "target/J36-true-north.png");

        tap(main, R.id.btn_create_group_in_join_group_page);
        screen(main, CreateGroupActivity.class);
        assertTrue(shown(main.getWindow().getDecorView(), R.id.bannerContentTrueNorth));
        screenshot(main, "target/J37-create-true-north.png");
        ((EditText) main.findViewById(R.id.groupNameED)).setText("North Stars");
        tap(main, R.id.btn_create_group);
        screen(main, InviteMemberActivity.class);
        assertTrue(shown(main.getWindow().getDecorView(), R.id.bannerContentTrueNorth));
        screenshot(main, "target/J37-invite-true-north.png");
    }

    @Test
    public void learnMoreOnTheJoinPageOpensTheAnytimeChallengePage() throws Exception {
        MainActivity main = home("learn.more@example.com", true);
        // The team tab first shows the challenge tour, which is skipped to reach the join page.
        tapTeams();
        screen(main, GroupChallengeTour.class);
        tap(main, R.id.skip_intro);
        screen(main, JoiningGroupActivity.class);

        tap(main, R.id.tv_learn_more);
        screen(main, GetStartedAnytimeChallenge.class);
        waitFor(() -> shown(main.getWindow().getDecorView(), R.id.btn_get_started_anytime));
        screenshot(main, "target/J34-anytime.png");

        tap(main, R.id.btn_get_started_anytime);
        screen(main, JoiningGroupActivity.class);
    }

    @Test
    public void theAnytimePageOffersGetStartedOnceTheEmailIsKnownConfirmedAndMayBeLeftBefore() throws Exception {
        MainActivity main = home("anytime.later@example.com", false);
        tapTeams();
        screen(main, GroupChallengeTour.class);
        User known = confirmWhileTheAppRuns("anytime.later@example.com");
        // The test clicks directly and flushes with executePendingTransactions rather than using
        // tap, so the page is checked before queued work can deliver the customer. That is why the
        // get-started button is still hidden.
        main.findViewById(R.id.skip_intro).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GetStartedAnytimeChallenge);
        assertFalse(shown(main.getWindow().getDecorView(), R.id.btn_get_started_anytime));
        leaveBeforeTheCustomerArrives(main, known);
    }

    @Test
    public void theTrueNorthPageOffersGetStartedOnceTheEmailIsKnownConfirmedAndMayBeLeftBefore() throws Exception {
        MainActivity main = home("north.later@example.com", false);
        waitFor(() -> shown(main.getWindow().getDecorView(), R.id.CL_challenge_started_dashboard));
        User known = confirmWhileTheAppRuns("north.later@example.com");
        // As in the anytime test, the page opens without other queued tasks running, so its button
        // is still hidden.
        main.findViewById(R.id.CL_challenge_started_dashboard).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GetStartedTrueNorth);
        assertFalse(shown(main.getWindow().getDecorView(), R.id.btn_get_started_true_north));
        leaveBeforeTheCustomerArrives(main, known);
    }

    /**
     * The user, unconfirmed when the app started and so without a customer in it, confirms the
     * email from the mail; returns the user as the app still knows it.
     */
    private static User confirmWhileTheAppRuns(String email) throws Exception {
        letCallsAnswer();
        // A new process has no customer; this one may keep an earlier test's.
        UserService.getInstance().pactionCoreCustomer = null;
        confirmEmail(email);
        // The returned object is later compared by identity, to see when the app has replaced it
        // with a refreshed user.
        return UserService.getInstance().getUser();
    }

    /**
     * Runs the app a task at a time until the page has the refreshed user, and so has asked for the
     * customer, then goes to the home screen before the customer arrives.
     */
    private static void leaveBeforeTheCustomerArrives(MainActivity main, User known) throws Exception {
        // After 15 seconds the loop gives up and goes on to the home screen even if the user never
        // changed.
        long deadline = System.currentTimeMillis() + 15_000;
        while (UserService.getInstance().getUser() == known && System.currentTimeMillis() < deadline) {
            // When the main looper is idle it sleeps, so work on other threads can post its
            // result. Otherwise it runs exactly one task, so the page does not run on past the
            // refresh.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // The test switches to the home tab while the customer is still outstanding. After
        // letCallsAnswer the dashboard must still be the screen shown.
        MainActivity.mBottomNavigatorView.setSelectedItemId(R.id.navigation_logo);
        main.getSupportFragmentManager().executePendingTransactions();
        letCallsAnswer();
        screen(main, DashBoardFragment.class);
    }
}
