package com.galtavik.paction.badges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtavik.paction.AppTest;
import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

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
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void badgesTabShowsTilesStreakMultiplierListAndAPromoThatStaysClosedForADay() throws Exception {
        MainActivity main = confirmedUserAtBadges("badges@example.com");
        assertTrue(main.findViewById(R.id.toolbar_title).isShown());

        assertEquals(View.VISIBLE, main.findViewById(R.id.draw_promo_banner).getVisibility());
        assertEquals("Weekly Draw on Friday", text(main, R.id.draw_promo_title));
        assertEquals(1f, main.findViewById(R.id.badges_onboard_badge_img).getAlpha(), 0);
        assertEquals(0.3f, main.findViewById(R.id.badges_notify_badge_img).getAlpha(), 0);
        assertEquals(1f, main.findViewById(R.id.badges_weekly1_badge_iv).getAlpha(), 0);
        assertEquals(0.3f, main.findViewById(R.id.badges_weekly2_badge_iv).getAlpha(), 0);
        assertTrue(text(main, R.id.badge_progress_2x_txt).startsWith("Double ballots until "));
        assertEquals(20, ((RecyclerView) main.findViewById(R.id.badges_recycler_view)).getChildCount());
        screenshot(main, "target/badges-tab.png");

        main.findViewById(R.id.draw_promo_close).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.draw_promo_banner).getVisibility());
        reopenBadges(main);
        settle();
        assertEquals(View.GONE, main.findViewById(R.id.draw_promo_banner).getVisibility());

        DateTimeUtils.setCurrentMillisOffset(Duration.ofHours(25).toMillis());
        reopenBadges(main);
        waitFor(() -> main.findViewById(R.id.draw_promo_banner).getVisibility() == View.VISIBLE);
    }

    @Test
    public void unconfirmedUserSeesTheEmailVerificationBanner() throws Exception {
        signedInUserAtMainScreen("unconfirmed.badges@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.navigation_badge);

        waitFor(() -> main.findViewById(R.id.email_verification) != null
                && main.findViewById(R.id.email_verification).getVisibility() == View.VISIBLE);
        assertTrue(text(main, R.id.email_verification_body).contains("unconfirmed.badges@example.com"));
    }

    @Test
    public void groupsBadgesByTitleAndLightsTodaysBadgesAndTheWeeklyStreak() throws Exception {
        String email = "rules.badges@example.com";
        signedInUserAtMainScreen(email);
        confirmEmail(email);
        badge(email, "b-quiz").addProperty("earnDate", ago(Duration.ZERO));
        JsonObject earlierQuiz = badge(email, "b-quiz").deepCopy();
        earlierQuiz.addProperty("id", "b-quiz-2");
        earlierQuiz.addProperty("earnDate", ago(Duration.ofDays(3)));
        servers.badges(email).add(earlierQuiz);
        JsonObject weekly4 = badge(email, "b-weekly4");
        weekly4.addProperty("status", "earned");
        weekly4.addProperty("earnDate", ago(Duration.ofDays(3)));
        weekly4.addProperty("progressPercentage", 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.navigation_badge);
        waitForBadges(main);

        assertEquals(20, ((RecyclerView) main.findViewById(R.id.badges_recycler_view)).getAdapter().getItemCount());
        View quizRow = row(main, "Quiz Ace");
        assertEquals(View.VISIBLE, quizRow.findViewById(R.id.badge_count_holder).getVisibility());
        assertEquals("2", ((TextView) quizRow.findViewById(R.id.badge_count)).getText().toString());
        assertTrue(((TextView) quizRow.findViewById(R.id.item_badge_date)).getText().toString().startsWith("Last earned "));
        // Daily badges are lit only on the day they were last earned.
        assertEquals(1f, main.findViewById(R.id.badges_survey_badge_img).getAlpha(), 0);
        assertEquals(0.3f, main.findViewById(R.id.badges_launched_badge_img).getAlpha(), 0);
        // A streak earned since last week's Monday lights all three weekly badges.
        assertEquals(1f, main.findViewById(R.id.badges_weekly1_badge_iv).getAlpha(), 0);
        assertEquals(1f, main.findViewById(R.id.badges_weekly2_badge_iv).getAlpha(), 0);
        assertEquals(1f, main.findViewById(R.id.badges_weekly4_badge_iv).getAlpha(), 0);

        // Otherwise the progress lights them: a quarter the first, half the second.
        weekly4.addProperty("earnDate", ago(Duration.ofDays(20)));
        weekly4.addProperty("progressPercentage", 60);
        reopenBadges(main);
        assertEquals(1f, main.findViewById(R.id.badges_weekly1_badge_iv).getAlpha(), 0);
        assertEquals(1f, main.findViewById(R.id.badges_weekly2_badge_iv).getAlpha(), 0);
        assertEquals(0.3f, main.findViewById(R.id.badges_weekly4_badge_iv).getAlpha(), 0);

        // A full bar lights the last one once it has filled.
        weekly4.addProperty("progressPercentage", 100);
        reopenBadges(main);
        waitFor(() -> main.findViewById(R.id.badges_weekly4_badge_iv).getAlpha() == 1f);
    }

    /** A signed-in user with a confirmed email, on the badges tab once the badges have loaded. */
    static MainActivity confirmedUserAtBadges(String email) throws Exception {
        signedInUserAtMainScreen(email);
        confirmEmail(email);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.navigation_badge);
        waitForBadges(main);
        return main;
    }

    static void reopenBadges(MainActivity main) throws InterruptedException {
        tap(main, R.id.navigation_logo);
        waitFor(() -> main.findViewById(R.id.badges_recycler_view) == null);
        tap(main, R.id.navigation_badge);
        waitForBadges(main);
    }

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
        RecyclerView list = main.findViewById(R.id.badges_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.item_badge_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }


    /** The badge the backend keeps for this user under this id. */
    static JsonObject badge(String email, String id) {
        for (JsonElement badge : servers.badges(email)) {
            if (badge.getAsJsonObject().get("id").getAsString().equals(id)) {
                return badge.getAsJsonObject();
            }
        }
        throw new AssertionError("no badge " + id);
    }

    static String ago(Duration duration) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
                .format(Instant.now().minus(duration));
    }
}
