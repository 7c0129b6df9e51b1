package com.galtavik.paction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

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
        waitFor(() -> shown(main.getWindow().getDecorView(), R.id.CL_challenge_started_dashboard));
        assertEquals("Get ready: True North Challenge starts soon!", text(main.getWindow().getDecorView(), R.id.tv_challenge_started));
        screenshot(main, "target/J34-home-ticker.png");

        tap(main, R.id.CL_challenge_started_dashboard);
        screen(main, GetStartedTrueNorth.class);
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
}
