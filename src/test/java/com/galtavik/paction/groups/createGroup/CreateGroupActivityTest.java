/*
 * Walks a confirmed user from the Teams tab through the tour and the join page to the create page,
 * then checks team creation against the backend, the invite page's texts and sharing. An
 * empty-name tap must show an error and create nothing before a name is entered. The invite code
 * read back from the backend is compared with the one the page shows and the one the share text
 * carries, and two quick taps on share must start a single chooser.
 */
package com.galtavik.paction.groups.createGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;
import com.galtavik.paction.comingsoon.TeamMessagePrechallenge;
import com.galtavik.paction.groupChallengeTour.GroupChallengeTour;
import com.galtavik.paction.groups.TeamScreenTest;
import com.galtavik.paction.groups.groupDetails.InviteMemberActivity;
import com.galtavik.paction.groups.joinGroup.JoiningGroupActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J37: creating a team, then sharing its invite code from the invite page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class CreateGroupActivityTest extends TeamScreenTest {

    @Test
    public void aNamedTeamIsCreatedAndItsCodeSharedOncePerTap() throws Exception {
        MainActivity main = home("creator@example.com", true);
        tapTeams();
        screen(main, GroupChallengeTour.class);
        tap(main, R.id.skip_intro);
        screen(main, JoiningGroupActivity.class);
        tap(main, R.id.btn_create_group_in_join_group_page);
        screen(main, CreateGroupActivity.class);
        View window = main.getWindow().getDecorView();

        // The name field is still empty here, so team() returns null: the backend holds no team
        // for this user.
        tap(main, R.id.btn_create_group);
        assertEquals("Please enter a team name.", text(window, R.id.tv_error_in_create_group));
        assertNull(team());

        ((EditText) main.findViewById(R.id.groupNameED)).setText("Trail Blazers");
        tap(main, R.id.btn_create_group);
        screen(main, InviteMemberActivity.class);
        JsonObject team = team();
        String code = team.getAsJsonArray("group_invites").get(0).getAsJsonObject().get("invite_code").getAsString();
        // The creator is the team's first member and holds the admin role.
        assertEquals("admin", team.getAsJsonArray("group_members").get(0).getAsJsonObject().get("group_role").getAsString());
        assertEquals(code, text(window, R.id.txt_group_code));
        assertEquals("Your team Trail Blazers has been created!", text(window, R.id.tv_team_created_message));
        screenshot(main, "target/J37-invite.png");

        // Both taps run without idling the looper between them; only one chooser may start, so the
        // second getNextStartedActivity below returns null.
        main.findViewById(R.id.btn_RL_share_code).performClick();
        main.findViewById(R.id.btn_RL_share_code).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser carries the actual share intent in EXTRA_INTENT, which holds the text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join my team on Paction with the team code " + code, share.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(shadowOf(main).getNextStartedActivity());

        // Skipping the invites leads on to the team's challenge page.
        tap(main, R.id.btn_skip_in_invite_members_page);
        screen(main, TeamMessagePrechallenge.class);
    }
}
