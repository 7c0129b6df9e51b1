package com.galtavik.paction.groups.groupDetails;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.galtavik.paction.GetStarted;
import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;
import com.galtavik.paction.comingsoon.TeamMessagePrechallenge;
import com.galtavik.paction.groups.ChallengeService;
import com.galtavik.paction.groups.TeamScreenTest;
import com.galtavik.paction.groups.joinGroup.JoiningGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNull;

/** J43 from the co-operative challenge's team page: leaving leads to the challenge's info page (J34). */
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
}
