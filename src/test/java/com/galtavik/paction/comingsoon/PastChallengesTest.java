/*
 * Drives the Teams tab through a team's two finished weekly challenges, checking the
 * past-challenges list and the final leaderboard one row opens. The class setup moves the shared
 * servers' clock 51 days on once. The test then starts each challenge for a launch tomorrow and
 * lets days pass so each runs out. A second test checks that formatDate writes a null or empty
 * date as an empty string. The dates helper rebuilds the expected "Mon d-d, yyyy" text from a
 * launch date.
 */
package com.galtavik.paction.comingsoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;
import com.galtavik.paction.groups.TeamScreenTest;
import com.galtavik.paction.groups.groupDetails.ChallengeDetailFragment;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J41: the team's past challenges on its Teams tab, newest end first, each opening its final leaderboard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1000dp-xhdpi")
public class PastChallengesTest extends TeamScreenTest {

    /** The co-operative challenge running today has ended; the next one is weeks away. */
    @BeforeClass
    public static void betweenCooperativeChallenges() {
        // As a @BeforeClass step it runs once, so every test in the class starts from the same
        // server day.
        servers.daysPass(51);
    }

    @Test
    public void endedChallengesAreListedNewestFirstAndShowTheirFinalRank() throws Exception {
        // Taken in UTC so the expected date strings below are built from the same day the launches
        // use.
        LocalDate tomorrow = LocalDate.now(ZoneOffset.UTC).plusDays(1);
        int captain = signUpAndSignIn("past.captain@example.com");
        String code = teamFor(captain, "Old Hands");
        // Trace: steps launches tomorrow, eight days pass, move launches the new tomorrow, eight
        // more pass; against the final tomorrow, steps launched 16 days before and move 8 days
        // before, which the date checks use.
        startChallenge(captain, STEPS_CHALLENGE, tomorrow);
        servers.daysPass(8);
        startChallenge(captain, MOVE_CHALLENGE, tomorrow);
        servers.daysPass(8);
        // Each has run its week: the steps one ended eight days ago, the move one today.
        upload(0, 20, 7);
        memberOf("past.member@example.com", code);
        upload(0, 30, 7);
        MainActivity main = start();
        tapTeams();
        screen(main, TeamMessagePrechallenge.class);

        RecyclerView past = main.findViewById(R.id.past_challenges_list);
        // Two rows, one for each challenge this team started.
        assertEquals(2, past.getAdapter().getItemCount());
        assertTrue(earned("fall2020_challenge_badge"));
        View newest = item(past, 0);
        assertEquals("Move minutes challenge", text(newest, R.id.anytimeChallengeName));
        // Row 0 is the move challenge, the later of the two, so the list is newest first.
        assertEquals(dates(tomorrow.minusDays(8)), text(newest, R.id.anytimeChallengeDates));
        assertEquals("7 days", text(newest, R.id.days));
        assertEquals("Created by Ann", text(newest, R.id.createdBy));
        // Row 1 is the steps challenge, launched 16 days before tomorrow.
        assertEquals("Steps challenge", text(item(past, 1), R.id.anytimeChallengeName));
        assertEquals(dates(tomorrow.minusDays(16)), text(item(past, 1), R.id.anytimeChallengeDates));
        screenshot(main, "target/J41-past-challenges.png");

        newest.performClick();
        ChallengeDetailFragment details = screen(main, ChallengeDetailFragment.class);
        // Opened from the past list, the detail shows a final rank and no countdown.
        assertEquals("Final rank: 1", text(details.requireView(), R.id.tv_user_rank));
        assertFalse(shown(details.requireView(), R.id.countdown_timer_in_challenge_detail));
        screenshot(main, "target/J41-final-leaderboard.png");
    }

    @Test
    public void aMissingDateIsWrittenAsNothing() {
        // Null and empty both give "", whatever the two flags are.
        assertEquals("", TeamMessagePrechallenge.Companion.formatDate(null, false, false));
        assertEquals("", TeamMessagePrechallenge.Companion.formatDate("", true, true));
    }

    /** How a past challenge's week is written, e.g. "Dec 2-9, 2026". */
    private static String dates(LocalDate launch) {
        // The week ends seven days after launch, and the year printed is the end's year.
        LocalDate end = launch.plusDays(7);
        return launch.getMonth().getDisplayName(TextStyle.SHORT, Locale.US) + " "
                + launch.getDayOfMonth() + "-" + end.getDayOfMonth() + ", " + end.getYear();
    }
}
