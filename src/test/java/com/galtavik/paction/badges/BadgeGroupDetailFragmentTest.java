/*
 * Opens badge group details from tiles and one list row and checks each card. Daily shows a badge
 * earned today. Streak shows progress toward the 100-minute week goal. Share launches a chooser,
 * notifications opens the app's notification settings, tracker opens the fitness tracker screen
 * and Take 10 its dialog.
 */
package com.galtavik.paction.badges;

import static com.galtavik.paction.badges.BadgesFragmentTest.atBadges;
import static com.galtavik.paction.badges.BadgesFragmentTest.row;
import static com.galtavik.paction.badges.BadgesFragmentTest.waitForBadges;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.galtavik.paction.AppTest;
import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;
import com.galtavik.paction.dashboard.take10.TakeTenDialogFragment;
import com.galtavik.paction.profile.fitnesstracker.FitnessTrackerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1600dp")
public class BadgeGroupDetailFragmentTest extends AppTest {

    @Test
    public void badgeGroupDetailsFromATileOrARowAndTheirCards() throws Exception {
        String email = "detail@example.com";
        signedInUserAtMainScreen(email);
        confirmEmail(email);
        // Three ReadArticle events in one day earn the Reader badge once, giving the lifetime
        // count of 1 below.
        for (int article = 0; article < 3; article++) {
            sendEvent(email, "ReadArticle");
        }
        // 55 of the week's 100 goal minutes: 55 / 100 shows as 55%, and 100 − 55 leaves the "45
        // min to go" on the streak card.
        uploadWorkout(monday(0), 55);
        MainActivity main = atBadges();

        open(main, main.findViewById(R.id.badges_article_badge));
        assertEquals("Reader", text(main, R.id.tv_heading));
        assertEquals("You read three articles in a day.", text(main, R.id.tv_description));
        assertEquals(BadgesUtil.Companion.getTodaysDate(), text(main, R.id.tv_last_earned_date));
        assertEquals("2 entries per badge", text(main, R.id.tv_badge_group_entries));
        assertEquals("1", text(main, R.id.tv_lifetime_earned_count));
        assertEquals("You earned this badge today!", text(main, R.id.badges_daily_progress_text));
        screenshot(main, "target/badge-detail-daily.png");

        back(main);
        open(main, row(main, "Streak Rookie"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.badges_streak_layout).getVisibility());
        assertEquals("55%", text(main, R.id.badge_streak_progress_percent));
        assertEquals("45 min to go", text(main, R.id.badge_streak_progress_tv));
        screenshot(main, "target/badge-detail-streak.png");

        back(main);
        open(main, main.findViewById(R.id.badges_social_badge));
        main.findViewById(R.id.badges_shared_social_layout).performClick();
        // The share card starts an ACTION_CHOOSER, and the shared text is read from the intent
        // wrapped in EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Get active with me on Paction!",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        back(main);
        open(main, main.findViewById(R.id.badges_notify_badge));
        main.findViewById(R.id.badges_notification_switch).performClick();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());

        back(main);
        open(main, main.findViewById(R.id.badges_connect_badge));
        main.findViewById(R.id.badges_fitness_tracker_layout).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FitnessTrackerFragment);

        // Flag 1 is POP_BACK_STACK_INCLUSIVE, so with a null name the whole back stack is popped,
        // leaving the tracker screen before the list is awaited again.
        main.getSupportFragmentManager().popBackStack(null, 1);
        waitForBadges(main);
        open(main, main.findViewById(R.id.badges_take10_badge));
        main.findViewById(R.id.badges_take_10_layout).performClick();
        waitFor(() -> main.getSupportFragmentManager()
                .findFragmentByTag(TakeTenDialogFragment.Companion.getTAKE_10_DIALOG_TAG()) != null);
    }

    private static void open(MainActivity main, View badge) throws InterruptedException {
        badge.performClick();
        // The detail heading exists only while a group detail is shown, so its presence marks the
        // open.
        waitFor(() -> main.findViewById(R.id.tv_heading) != null);
    }

    private static void back(MainActivity main) throws InterruptedException {
        main.onBackPressed();
        // The heading vanishing shows the detail is gone. Waiting for the list as well makes the
        // next lookup see the rebuilt tiles and rows.
        waitFor(() -> main.findViewById(R.id.tv_heading) == null);
        waitForBadges(main);
    }
}
