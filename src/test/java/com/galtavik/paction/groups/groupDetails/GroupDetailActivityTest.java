package com.galtavik.paction.groups.groupDetails;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.galtavik.paction.GetStarted;
import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;
import com.galtavik.paction.comingsoon.TeamMessagePrechallenge;
import com.galtavik.paction.deeplink.DeepLinkConstant;
import com.galtavik.paction.groups.ChallengeService;
import com.galtavik.paction.groups.TeamScreenTest;
import com.galtavik.paction.groups.joinGroup.JoiningGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * J43 from the co-operative challenge's team page: leaving leads to the challenge's info page (J34);
 * J42: a past challenge's team page the app cannot draw tells so.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class GroupDetailActivityTest extends TeamScreenTest {

    @Test
    public void leavingFromTheChallengesTeamPageOpensTheChallengePageWhichLeadsToJoining() throws Exception {
        MainActivity main = homeWithTeam("trail@example.com", "Trail Mates");
        tapTeams();
        screen(main, TeamMessagePrechallenge.class);

        // As the achievements page opens it for a team in the co-operative challenge.
        Bundle args = new Bundle();
        args.putParcelable("groupObject", ChallengeService.Companion.getGBMChallengeFromGroupObject(MainActivity.groupAnytimeChallengeObject));
        GroupDetailActivity page = GroupDetailActivity.Companion.newInstance();
        page.setArguments(args);
        main.mNavigator.replace(page, GroupDetailActivity.Companion.getGROUP_DETAIL_ACTIVITY());
        screen(main, GroupDetailActivity.class);
        screenshot(main, "target/J43-challenge-team-page.png");

        tap(main, R.id.tv_leave_group);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen(main, GetStarted.class);
        assertNull(team());
        waitFor(() -> shown(main.getWindow().getDecorView(), R.id.btn_get_started));
        screenshot(main, "target/J34-get-started.png");

        tap(main, R.id.btn_get_started);
        screen(main, JoiningGroupActivity.class);
    }

    @Test
    public void aPastChallengeWhosePageTheAppCannotDrawShowsTheFailureAndTheAppCarriesOn() throws Exception {
        // The next co-operative challenge has begun, and a team made now takes part in it.
        servers.daysPass(71);
        try {
            userId = signedInUserAtMainScreen("north@example.com");
            confirmEmail("north@example.com");
            teamFor(userId, "North Stars");
            // Once it has ended, a push opens the team's challenges, where it is a past one; the app
            // knows the pages of the other co-operative challenge only.
            servers.daysPass(43);
            Intent push = new Intent().putExtra("push_type", DeepLinkConstant.PUSH_SECTION)
                    .putExtra("content_id", DeepLinkConstant.PUSH_TEAM_CHALLENGES);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
            screen(main, TeamMessagePrechallenge.class);
            item(main.findViewById(R.id.past_challenges_list), 0).performClick();
            screen(main, GroupDetailActivity.class);
            assertEquals("Couldn't load the challenge. Please try again.", dialogMessage());
        } finally {
            // The other tests of this class run while the first co-operative challenge does.
            servers.daysPass(-114);
        }
    }
}
