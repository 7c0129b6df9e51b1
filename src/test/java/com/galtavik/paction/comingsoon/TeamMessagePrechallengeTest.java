/*
 * Runs the team home screen end to end: a new one-member team with its welcome overlay and code
 * sharing, leaving a team through a confirmation dialog, push extras that open each team section,
 * and the pre-challenge countdown. Each test signs users in and builds teams with helpers from
 * TeamScreenTest, then drives MainActivity with taps and checks which fragment is shown. Dialog
 * buttons are reached through Robolectric's latest dialog. Timed behaviour is moved on by idling
 * the main looper for set durations.
 */
package com.galtavik.paction.comingsoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galtavik.paction.GetStartedAnytimeChallenge;
import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;
import com.galtavik.paction.deeplink.DeepLinkConstant;
import com.galtavik.paction.groupChallengeTour.GroupChallengeTour;
import com.galtavik.paction.groups.groupDetails.ChallengeDetailFragment;
import com.galtavik.paction.groups.joinGroup.JoiningGroupActivity;
import com.galtavik.paction.groups.TeamScreenTest;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * J38: the team home with the welcome overlay for a new team; J43: leaving the team from it; J22:
 * the team sections a push names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class TeamMessagePrechallengeTest extends TeamScreenTest {

    @Test
    public void aTeamOfOneSeesItsMemberSpotsCountdownAndTheWelcomeWithItsCode() throws Exception {
        MainActivity main = homeWithTeam("solo@example.com", "Solo Stars");
        // The invite code is read from the team's stored record, so the overlay text and the share
        // text are checked against the server's value.
        String code = team().getAsJsonArray("group_invites").get(0).getAsJsonObject().get("invite_code").getAsString();
        tapTeams();
        screen(main, TeamMessagePrechallenge.class);
        View window = main.getWindow().getDecorView();

        assertEquals(1, ((RecyclerView) main.findViewById(R.id.team_members_list)).getAdapter().getItemCount());
        // One member on the list leaves seven spots remaining.
        assertEquals("Spots remaining: 7", text(window, R.id.tv_spots_remaining_seven));
        assertTrue(shown(window, R.id.countdown_timer));
        // The team takes part in the co-operative challenge that ends 50 days after today (UTC).
        assertEquals("49", text(window, R.id.countDownInDays));
        screenshot(main, "target/J38-team-home.png");

        // The overlay is a DialogFragment found by its tag; its views sit in the dialog's own
        // window, so they are read from the fragment, not the activity.
        DialogFragment overlay = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("PreChallenge Overlay");
        View welcome = overlay.requireView();
        assertEquals("Welcome to Solo Stars!", text(welcome, R.id.welcome_team));
        assertEquals("Team code: " + code, text(welcome, R.id.teamCode));
        screenshot(overlay, main, "target/J38-welcome.png");
        welcome.findViewById(R.id.teamCode).performClick();
        // Tapping the code starts a chooser; the wrapped intent in EXTRA_INTENT carries share text
        // that must end with the code.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(code));
        welcome.findViewById(R.id.closeIconPreChallenge).performClick();
        // The close is a fragment transaction that runs only once the main looper is idled, so
        // isAdded is read afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(overlay.isAdded());
    }

    @Test
    public void leavingAsksFirstAndCancelKeepsTheTeam() throws Exception {
        MainActivity main = homeWithTeam("leaver@example.com", "Short Stay");
        tapTeams();
        screen(main, TeamMessagePrechallenge.class);

        tap(main, R.id.team_leave_group);
        // Cancel comes first: afterwards the same screen and the team must both still be there.
        button(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen(main, TeamMessagePrechallenge.class);
        assertNotNull(team());

        tap(main, R.id.team_leave_group);
        // Confirming removes the team on the server and the app's cached group object, and moves
        // to the get-started screen.
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        screen(main, GetStartedAnytimeChallenge.class);
        assertNull(team());
        assertNull(MainActivity.groupObjectGlobal);

        tapTeams();
        // With no team, the Teams tab opens the tour instead of the team home.
        screen(main, GroupChallengeTour.class);
    }

    @Test
    public void teamPushLinksOpenTheTeamScreenTheyName() throws Exception {
        userId = signedInUserAtMainScreen("linked@example.com");
        confirmEmail("linked@example.com");
        teamFor(userId, "Linked Up");
        Map<String, Class<? extends Fragment>> links = Map.of(
                DeepLinkConstant.PUSH_TEAM_CHALLENGES, TeamMessagePrechallenge.class,
                DeepLinkConstant.PUSH_CHALLENGE_DETAILS, ChallengeDetailFragment.class,
                DeepLinkConstant.PUSH_JOIN_TEAM, JoiningGroupActivity.class,
                DeepLinkConstant.PUSH_LEARN_MORE, GetStartedAnytimeChallenge.class);
        // Each pass builds a new MainActivity from an intent naming one section and checks the
        // fragment it ends on; the helpers before and after the launch run again on every pass.
        for (Map.Entry<String, Class<? extends Fragment>> link : links.entrySet()) {
            noTeamLoadedYet();
            // push_type marks the push as naming a section; content_id says which one.
            Intent push = new Intent().putExtra("push_type", DeepLinkConstant.PUSH_SECTION).putExtra("content_id", link.getKey());
            screen(Robolectric.buildActivity(MainActivity.class, push).setup().get(), link.getValue());
            letCallsAnswer();
        }
    }

    @Test
    public void theCountdownRebuildsTheScreenWhenItRunsOutAndRunsOnlyWhileItsScreenIsShown() throws Exception {
        int captain = signUpAndSignIn("countdown.captain@example.com");
        String code = teamFor(captain, "Count Down");
        // Launch is ten minutes ahead in UTC, so the screen shows the starts-in countdown.
        startChallenge(captain, MOVE_CHALLENGE, LocalDateTime.now(ZoneOffset.UTC).plusMinutes(10));
        MainActivity main = homeInTeam("countdown.member@example.com", code);
        tapTeams();
        TeamMessagePrechallenge counting = screen(main, TeamMessagePrechallenge.class);
        assertEquals("The challenge starts in", text(main, R.id.the_challenge_timer_text));

        // The countdown runs out (the app's timers run ahead of the wall clock here) and the screen
        // is built again from the dates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        // A different instance shows the fragment was replaced, not updated in place.
        assertNotSame(counting, screen(main, TeamMessagePrechallenge.class));

        // The countdown of a screen left for another stops; back on it, a new one runs.
        TextView left = main.findViewById(R.id.countDownInMinutes);
        tap(main, R.id.ic_learn_more_submit_started_screen);
        screen(main, GetStartedAnytimeChallenge.class);
        // Read after leaving; two minutes of looper time must leave this text as it was.
        String minutes = left.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(minutes, left.getText().toString());
        main.onBackPressed();
        screen(main, TeamMessagePrechallenge.class);
        // Looked up again after going back, since the shown view may be a new one.
        TextView shown = main.findViewById(R.id.countDownInMinutes);
        minutes = shown.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // The text changing over two minutes shows a countdown is running on the returned screen.
        assertNotEquals(minutes, shown.getText().toString());
    }

    /**
     * Checks the latest dialog is the leave confirmation before returning its button, so a tap
     * can't land on some other dialog.
     */
    private static View button(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure?", ((android.widget.TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        return dialog.getButton(which);
    }
}
