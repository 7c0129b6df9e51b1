/*
 * Tests the badges tab: lit tiles at alpha 1 and dim ones at 0.3, and the streak tiles fed by
 * weekly minutes against a 100-minute goal. It also checks the 2x ballot text, the draw promo that
 * stays closed for a day, the email verification banner and repeat-earning counts. The static
 * helpers also serve the detail test, and Joda's clock is shifted for the day and week checks,
 * then reset.
 */
package com.galtavik.paction.badges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtavik.paction.AppTest;
import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;

import java.time.Duration;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1600dp")
public class BadgesFragmentTest extends AppTest {

    @After
    public void resetClock() {
        // Tests shift Joda's clock by an offset; without this reset later tests would run 25 hours
        // or 8 days ahead.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void badgesTabShowsTilesStreakMultiplierListAndAPromoThatStaysClosedForADay() throws Exception {
        signedInUserAtMainScreen("badges@example.com");
        confirmEmail("badges@example.com");
        // 30 of the week's 100 minutes light the first streak tile; 55 reach level A's multiplier.
        uploadWorkout(monday(0), 30);
        MainActivity main = atBadges();
        assertTrue(main.findViewById(R.id.toolbar_title).isShown());
        // 30 minutes is at least a quarter of 100, lighting the first tile, but under half, so the
        // second stays dim.
        assertEquals(1f, main.findViewById(R.id.badges_weekly1_badge_iv).getAlpha(), 0);
        assertEquals(0.3f, main.findViewById(R.id.badges_weekly2_badge_iv).getAlpha(), 0);
        assertEquals("Earn a goal badge to unlock 2x ballot entries.", text(main, R.id.badge_progress_2x_txt));
        // One hour later adds a second workout: 30 + 25 = 55 minutes, enough for level A and its
        // double ballots.
        uploadWorkout(monday(0).plusSeconds(3600), 25);
        reopenBadges(main);

        assertEquals(View.VISIBLE, main.findViewById(R.id.draw_promo_banner).getVisibility());
        assertEquals("Weekly Draw on Friday", text(main, R.id.draw_promo_title));
        assertEquals(1f, main.findViewById(R.id.badges_onboard_badge_img).getAlpha(), 0);
        assertEquals(0.3f, main.findViewById(R.id.badges_connect_badge_img).getAlpha(), 0);
        assertTrue(text(main, R.id.badge_progress_2x_txt).startsWith("Double ballots until "));
        assertEquals(20, ((RecyclerView) main.findViewById(R.id.badges_recycler_view)).getChildCount());
        screenshot(main, "target/badges-tab.png");

        // Closing hides the banner at once; the reopen that follows checks it stays hidden within
        // the day.
        main.findViewById(R.id.draw_promo_close).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.draw_promo_banner).getVisibility());
        reopenBadges(main);
        settle();
        assertEquals(View.GONE, main.findViewById(R.id.draw_promo_banner).getVisibility());

        // 25 hours on is past the one-day closing, so the banner must return; polled because it
        // can appear after the list loads.
        DateTimeUtils.setCurrentMillisOffset(Duration.ofHours(25).toMillis());
        reopenBadges(main);
        waitFor(() -> main.findViewById(R.id.draw_promo_banner).getVisibility() == View.VISIBLE);

        // Level A's double ballots run for a week; its row then says when it was earned instead.
        assertEquals("Double ballots for 6 more days", text(row(main, "Level A"), R.id.item_badge_description));
        // Eight days on, the week of double ballots is over, so the row shows its earned date and
        // hides the description.
        DateTimeUtils.setCurrentMillisOffset(Duration.ofDays(8).toMillis());
        reopenBadges(main);
        View levelA = row(main, "Level A");
        assertTrue(text(levelA, R.id.item_badge_date).startsWith("Earned "));
        assertEquals(View.GONE, levelA.findViewById(R.id.item_badge_description).getVisibility());
    }

    @Test
    public void unconfirmedUserSeesTheEmailVerificationBanner() throws Exception {
        signedInUserAtMainScreen("unconfirmed.badges@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.navigation_badge);

        waitFor(() -> main.findViewById(R.id.email_verification) != null
                && main.findViewById(R.id.email_verification).getVisibility() == View.VISIBLE);
        // The verification banner names the signed-in address.
        assertTrue(text(main, R.id.email_verification_body).contains("unconfirmed.badges@example.com"));
    }

    @Test
    public void badgesAreEarnedAsOftenAsTheirFrequencyAndTheWeekGoalRunsTheStreak() throws Exception {
        String email = "rules.badges@example.com";
        signedInUserAtMainScreen(email);
        confirmEmail(email);
        // A quiz answered twice in a day earns one badge; three days on, a second one.
        sendEvent(email, "AnswerQuestion");
        // The second answer the same day earns nothing new; the one after daysPass(3) earns a
        // second badge, giving the count of 2.
        sendEvent(email, "AnswerQuestion");
        sendEvent(email, "Take10");
        servers.daysPass(3);
        sendEvent(email, "AnswerQuestion");
        // The goal of 100 minutes was met the three weeks before this one; this week has 60.
        for (int week = 1; week <= 3; week++) {
            // Three earlier weeks at 100 minutes each meet the goal; this week's 60 is below it.
            uploadWorkout(monday(week), 100);
        }
        uploadWorkout(monday(0), 60);
        MainActivity main = atBadges();

        assertEquals(20, ((RecyclerView) main.findViewById(R.id.badges_recycler_view)).getAdapter().getItemCount());
        View quizRow = row(main, "Quiz Ace");
        assertEquals(View.VISIBLE, quizRow.findViewById(R.id.badge_count_holder).getVisibility());
        assertEquals("2", ((TextView) quizRow.findViewById(R.id.badge_count)).getText().toString());
        assertTrue(((TextView) quizRow.findViewById(R.id.item_badge_date)).getText().toString().startsWith("Last earned "));
        // Daily badges are lit only on the day they were last earned.
        assertEquals(1f, main.findViewById(R.id.badges_survey_badge_img).getAlpha(), 0);
        // The survey badge was earned today and is lit; the Take10 event came before the three
        // days passed, so its tile is dim.
        assertEquals(0.3f, main.findViewById(R.id.badges_take10_badge_img).getAlpha(), 0);
        // This week's progress lights the streak tiles: a quarter the first, half the second.
        assertEquals(1f, main.findViewById(R.id.badges_weekly1_badge_iv).getAlpha(), 0);
        assertEquals(1f, main.findViewById(R.id.badges_weekly2_badge_iv).getAlpha(), 0);
        // 60 of 100 clears a quarter and a half, lighting tiles 1 and 2; the four-week tile stays
        // dim until this week's goal is met.
        assertEquals(0.3f, main.findViewById(R.id.badges_weekly4_badge_iv).getAlpha(), 0);
        // Streak Pro is not earned yet, so its row shows no date.
        assertEquals(View.GONE, row(main, "Streak Pro").findViewById(R.id.item_badge_date).getVisibility());

        // The goal met a fourth week running earns the four-week streak, which lights all three.
        uploadWorkout(monday(0).plusSeconds(7200), 40);
        reopenBadges(main);
        assertEquals(View.VISIBLE, row(main, "Streak Pro").findViewById(R.id.item_badge_date).getVisibility());
        // The four-week tile may light only after the list has reloaded, so it is polled.
        waitFor(() -> main.findViewById(R.id.badges_weekly4_badge_iv).getAlpha() == 1f);
    }

    /** The main screen's badges tab, once the badges have loaded. */
    static MainActivity atBadges() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.navigation_badge);
        waitForBadges(main);
        return main;
    }

    /**
     * Switching to home and waiting for the list to leave the view tree makes the badges tab be
     * built again. It then shows data sent since it was last opened.
     */
    static void reopenBadges(MainActivity main) throws InterruptedException {
        tap(main, R.id.navigation_logo);
        waitFor(() -> main.findViewById(R.id.badges_recycler_view) == null);
        tap(main, R.id.navigation_badge);
        waitForBadges(main);
    }

    /**
     * The list counts as loaded only once it exists and has at least one laid-out row; an empty
     * list keeps the wait going.
     */
    static void waitForBadges(MainActivity main) throws InterruptedException {
        waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.badges_recycler_view);
            return list != null && list.getChildCount() > 0;
        });
    }

    /** Taps a bottom navigation tab once the tabs are enabled again. */
    static void tap(MainActivity main, int tab) throws InterruptedException {
        waitFor(() -> main.getBottomNavigatorView().getMenu().findItem(tab).isEnabled());
        main.findViewById(tab).performClick();
    }

    /** The row of the badge list with this title. */
    static View row(MainActivity main, String title) {
        // Only rows currently laid out are searched, so a row outside the screen would not be
        // found; the tall qualifier keeps them all in.
        RecyclerView list = main.findViewById(R.id.badges_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.item_badge_title)).getText().toString())) {
                return row;
            }
        }
        // An AssertionError fails the calling test with the missing title named.
        throw new AssertionError("no row " + title);
    }
}
