/*
 * Drives joining a team both through the join page and through direct backend calls. The first
 * test builds a full team and an open one, then a new user passes the tour, tries a blank, an
 * unknown and a full code, and finally joins the open team, ending on the pre-challenge team
 * screen. The second test posts joins to groups/members to check the rules: one team per user,
 * codes matched regardless of case, and no second membership from a repeated join. enter types
 * into the code field and taps join; members counts the group_members array of a team's JSON.
 */
package com.galtavik.paction.groups.joinGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;
import com.galtavik.paction.comingsoon.TeamMessagePrechallenge;
import com.galtavik.paction.groupChallengeTour.GroupChallengeTour;
import com.galtavik.paction.groups.TeamScreenTest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J36: joining a team with its code, and the rules of joining. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class JoiningGroupActivityTest extends TeamScreenTest {

    @Test
    public void aCodeJoinsTheTeamAfterBlankUnknownAndFullTeamCodesAreTurnedDown() throws Exception {
        // The captain plus the seven joins of the loop, members 2 to 8, make eight; the test
        // expects a team of that size to be turned away as full.
        String full = teamOf("full.captain@example.com", "Packed");
        for (int member = 2; member <= 8; member++) {
            join("full.member" + member + "@example.com", full);
        }
        String open = teamOf("open.captain@example.com", "Night Owls");
        MainActivity main = home("joiner@example.com", true);
        tapTeams();
        // The first visit to the teams tab shows the tour; skipping it leads to the join page.
        screen(main, GroupChallengeTour.class);
        tap(main, R.id.skip_intro);
        screen(main, JoiningGroupActivity.class);
        View window = main.getWindow().getDecorView();

        tap(main, R.id.btn_join_group);
        // A blank code is refused at once, with no wait, unlike the unknown and full codes below,
        // whose errors arrive only after the server answers.
        assertEquals("Please enter a team code.", text(window, R.id.tv_team_code_error));
        enter(main, "ZZZZZZ");
        waitFor(() -> text(window, R.id.tv_team_code_error).equals("This team code is not valid."));
        screenshot(main, "target/J36-unknown-code.png");
        enter(main, full);
        waitFor(() -> text(window, R.id.tv_team_code_error).equals("This team is already full."));

        // The spaces around the code must not stop the join: the test expects it to reach the
        // team's pre-challenge screen.
        enter(main, " " + open + " ");
        screen(main, TeamMessagePrechallenge.class);
        RecyclerView members = main.findViewById(R.id.team_members_list);
        // Two members: the open team's captain and the joiner.
        assertEquals(2, members.getAdapter().getItemCount());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("PreChallenge Overlay"));
        assertEquals("Night Owls", team().get("name").getAsString());
        screenshot(main, "target/J36-joined.png");
    }

    /** A user is in at most one team, and a team can be joined only once by the same user. */
    @Test
    public void joiningAnotherTeamLeavesTheFirstAndJoiningTwiceAddsNoOne() throws Exception {
        int firstCaptain = signUpAndSignIn("first.captain@example.com");
        String first = teamFor(firstCaptain, "First");
        String second = teamOf("second.captain@example.com", "Second");
        int id = signUpAndSignIn("mover@example.com");
        // The %s is filled with a different code for each post below.
        String join = "{\"app_user_id\":" + id + ",\"invite_code\":\"%s\"}";

        // The first join puts the mover beside the first captain: two members.
        assertEquals(2, members(backend("POST", "groups/members", String.format(join, first))));
        // The same code lowercased still finds the team and leaves it at two, so case is ignored
        // and a repeated join adds no one.
        assertEquals(2, members(backend("POST", "groups/members", String.format(join, first.toLowerCase()))));
        assertEquals(2, members(backend("POST", "groups/members", String.format(join, second))));
        // Back in the first team only its captain is left, so joining the second team took the
        // mover out of the first.
        assertEquals(1, members(backend("GET", "groups/all/groups?app_user_id=" + firstCaptain, null)));
    }

    private static void enter(MainActivity main, String code) {
        ((EditText) main.findViewById(R.id.ET_team_code)).setText(code);
        tap(main, R.id.btn_join_group);
    }

    private static int members(String team) {
        JsonObject json = JsonParser.parseString(team).getAsJsonObject();
        // The whole JSON is the failure message, so an error answer shows its body.
        assertTrue(json.toString(), json.has("group_members"));
        return json.getAsJsonArray("group_members").size();
    }
}
