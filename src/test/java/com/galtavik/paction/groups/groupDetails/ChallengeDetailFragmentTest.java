/*
 * Opens a team's challenge details through the Teams tab against a test backend whose clock
 * servers.daysPass moves, and checks the leaderboard, countdown, rank and cancelling. Each test
 * makes a captain, enters the team in a challenge from tomorrow, moves days on and uploads samples
 * as each user signs in, so every upload counts for whoever is signed in at that moment. The user
 * joined last through memberOf or homeInTeam is the one the main screen opens for, and that user
 * decides the rank texts. rebound checks that recycled leaderboard rows drop bold, colour and
 * medal state, and one test checks the status and day-count rules alone.
 */
package com.galtavik.paction.groups.groupDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;
import com.galtavik.paction.comingsoon.TeamMessagePrechallenge;
import com.galtavik.paction.groups.TeamScreenTest;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** J40: the current challenge's details from the Teams tab: leaderboard, countdown, rank, cancelling. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1000dp-xhdpi")
public class ChallengeDetailFragmentTest extends TeamScreenTest {

    /**
     * Computed once from the real UTC date when the class loads; the days the backend is moved on
     * do not change it.
     */
    private static final LocalDate TOMORROW = LocalDate.now(ZoneOffset.UTC).plusDays(1);

    /** The co-operative challenge running today has ended; the next one is weeks away. */
    @BeforeClass
    public static void betweenCooperativeChallenges() {
        // Moves the backend's clock 51 days forward once, before any test of this class runs.
        servers.daysPass(51);
    }

    @Test
    public void aRunningChallengeRanksTheMembersByTheirStepsAndCountsDownToItsEnd() throws Exception {
        int captain = signUpAndSignIn("step.captain@example.com");
        String code = teamFor(captain, "Step Squad");
        startChallenge(captain, STEPS_CHALLENGE, TOMORROW);
        // With launch tomorrow, three days on the challenge has run for two days, so the captain's
        // 9000 steps on each of the two days before today sum to 18000.
        servers.daysPass(3);
        upload(9000, 0, 2);
        // join signs in the new user, so the next upload counts for the walker: 2000 steps on one
        // day.
        join("step.walker@example.com", code);
        upload(2000, 0, 1);
        // memberOf leaves the runner signed in, so start() opens the main screen for them, and
        // their 6000 steps rank second.
        memberOf("step.runner@example.com", code);
        upload(6000, 0, 1);
        MainActivity main = start();

        ChallengeDetailFragment details = details(main);
        View screen = details.requireView();
        // Launched two days ago for a week: four whole days are left.
        assertEquals("04", text(screen, R.id.countDownChallengeInDays));
        assertEquals("Challenge ends in", text(screen, R.id.the_challenge_timer_text_challenge));
        assertFalse(shown(screen, R.id.tv_cancel_challenge_in_challenge_detail));
        RecyclerView leaderboard = screen.findViewById(R.id.member_list_recycler_view_in_challenge_detail);
        // The three scorers come in descending order, then five rows with no score fill the list
        // to eight.
        assertEquals(List.of("18000", "6000", "2000", "-", "-", "-", "-", "-"), column(leaderboard, R.id.TV_move_minutes));
        assertEquals("Current rank: 2", text(screen, R.id.tv_user_rank));
        // Scrolled back, the captain's row may take the holder of the user's bold row or of an
        // orange open spot, and still reads plain and black.
        assertFalse(((TextView) rebound(leaderboard, 1, 0).itemView.findViewById(R.id.TV_member_name)).getTypeface().isBold());
        // The holder is bound first to row 3, a row with no score, then to the captain's row 0,
        // and must come back in the plain 0xFF212121 colour.
        assertEquals(0xFF212121, ((TextView) rebound(leaderboard, 3, 0).itemView.findViewById(R.id.TV_member_name)).getCurrentTextColor());
        screenshot(main, "target/J40-leaderboard.png");
    }

    @Test
    public void aChallengeNotStartedCanBeCancelledAndTheTeamMayCreateAnother() throws Exception {
        int captain = signUpAndSignIn("late.captain@example.com");
        String code = teamFor(captain, "Late Starters");
        startChallenge(captain, MOVE_CHALLENGE, TOMORROW);
        // No days pass after the launch is set for tomorrow, so this challenge has not started
        // when the member opens it.
        MainActivity main = homeInTeam("late.member@example.com", code);

        View screen = details(main).requireView();
        // Held past the cancel, so the countdown of the replaced details view can still be read
        // afterwards.
        TextView minutes = screen.findViewById(R.id.countDownChallengeInMinutes);
        assertEquals("00", text(screen, R.id.countDownChallengeInDays));
        assertEquals("Current rank: -", text(screen, R.id.tv_user_rank));
        assertEquals("Created by: Ann Lee", text(screen, R.id.tv_created_by));
        screenshot(main, "target/J40-not-started.png");

        tap(main, R.id.tv_cancel_challenge_in_challenge_detail);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cancel this challenge?", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The negative button is the one that goes on with cancelling; the backend then holds no
        // challenge for the team.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        screen(main, TeamMessagePrechallenge.class);
        waitFor(() -> shown(main.getWindow().getDecorView(), R.id.btn_create_challenge));
        assertEquals(0, team().getAsJsonArray("group_challenges").size());
        // The countdown of the details left behind has stopped.
        String left = minutes.getText().toString();
        // Advancing the main looper by two minutes would tick any countdown still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(left, minutes.getText().toString());
    }

    @Test
    public void equalScoresShareARankAndMedalAndTheNextScoreTakesTheNextRank() throws Exception {
        int captain = signUpAndSignIn("tied.captain@example.com");
        String code = teamFor(captain, "Dead Heat");
        startChallenge(captain, MOVE_CHALLENGE, TOMORROW);
        // Launched tomorrow and moved eight days on, the week-long challenge has ended, so it is
        // reached from the past challenges list.
        servers.daysPass(8);
        // Move-minute totals over five days: the captain 60 × 5 = 300, the walker 24 × 5 = 120,
        // the idle user uploads nothing, and the member 60 × 5 = 300.
        upload(0, 60, 5);
        join("tied.walker@example.com", code);
        upload(0, 24, 5);
        join("tied.idle@example.com", code);
        memberOf("tied.member@example.com", code);
        upload(0, 60, 5);
        MainActivity main = start();
        tapTeams();
        screen(main, TeamMessagePrechallenge.class);
        item(main.findViewById(R.id.past_challenges_list), 0).performClick();
        View screen = screen(main, ChallengeDetailFragment.class).requireView();

        RecyclerView leaderboard = screen.findViewById(R.id.member_list_recycler_view_in_challenge_detail);
        assertEquals(List.of("300", "300", "120", "0"), column(leaderboard, R.id.TV_move_minutes));
        assertEquals(List.of("Ann Lee (Admin)", "Ann Lee", "Ann Lee", "Ann Lee"), column(leaderboard, R.id.TV_member_name));
        List<Boolean> medals = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            medals.add(shown(item(leaderboard, i), R.id.member_medal));
        }
        // The two 300s share first place and a medal, 120 takes the next rank and still has a
        // medal, and 0 has none.
        assertEquals(List.of(true, true, true, false), medals);
        // A medal's holder, recycled for the member with no score, shows no medal.
        assertEquals(View.GONE, rebound(leaderboard, 0, 3).itemView.findViewById(R.id.member_medal).getVisibility());
        // The signed-in member scored 300, tied for first.
        assertEquals("Final rank: 1", text(screen, R.id.tv_user_rank));
        screenshot(main, "target/J40-final-ranks.png");
    }

    /** What offers cancelling and picks the banners and timer texts: a challenge's status from its dates. */
    @Test
    public void aChallengeIsNotStartedUntilItsLaunchAndCompleteFromItsEnd() {
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        assertEquals("not started", TeamMessagePrechallenge.Companion.getChallengeStatus(at(now.plusMinutes(1)), at(now.plusDays(7))));
        assertEquals("active", TeamMessagePrechallenge.Companion.getChallengeStatus(at(now.minusMinutes(1)), at(now.plusMinutes(1))));
        assertEquals("complete", TeamMessagePrechallenge.Companion.getChallengeStatus(at(now.minusDays(7)), at(now)));
        // With no end date there is no status at all.
        assertNull(TeamMessagePrechallenge.Companion.getChallengeStatus(at(now), null));
        // Ends exactly seven days after the launch, so seven days are counted.
        assertEquals(Long.valueOf(7), TeamMessagePrechallenge.Companion.countDays(at(now.minusDays(7)), at(now)));
    }

    private static String at(LocalDateTime time) {
        // The pattern appends the UTC offset as literal text, the same form startChallenge sends
        // to the backend.
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'+00:00'").format(time);
    }

    /** From the Teams tab, the details of the team's current challenge. */
    private static ChallengeDetailFragment details(MainActivity main) throws InterruptedException {
        tapTeams();
        screen(main, TeamMessagePrechallenge.class);
        tap(main, R.id.ic_learn_more_submit);
        ChallengeDetailFragment details = screen(main, ChallengeDetailFragment.class);
        // The days field stays empty until the challenge has loaded, so the test waits for it
        // before reading the countdown.
        waitFor(() -> !text(details.requireView(), R.id.countDownChallengeInDays).isEmpty());
        return details;
    }
}
