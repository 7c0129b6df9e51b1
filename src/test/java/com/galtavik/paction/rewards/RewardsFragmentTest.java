package com.galtavik.paction.rewards;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtavik.paction.AppTest;
import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1000dp")
public class RewardsFragmentTest extends AppTest {

    @Test
    public void rewardsTabShowsTheNextDrawUpcomingDrawsTopPrizesAndTheCountBanner() throws Exception {
        MainActivity main = confirmedUserAtRewards("rewards@example.com");

        // The new user's ballots are those of the day's visit and the onboarding badges, 1 and 5.
        ViewGroup next = main.findViewById(R.id.rewards_next_draw_layout);
        assertEquals(1, next.getChildCount());
        assertEquals("Weekly Draw", text(next.getChildAt(0), R.id.regular_reward_title));
        assertEquals("Your ballot entries: 6", text(next.getChildAt(0), R.id.regular_reward_ballots));
        assertEquals("Prize: A $50 gift card", text(next.getChildAt(0), R.id.regular_reward_prize));
        ViewGroup upcoming = main.findViewById(R.id.rewards_upcoming_draws_layout);
        assertEquals(3, upcoming.getChildCount());
        // A draw that starts later has none of them.
        assertEquals("Holiday Draw", text(upcoming.getChildAt(0), R.id.regular_reward_title));
        assertEquals("Your ballot entries: 0", text(upcoming.getChildAt(0), R.id.regular_reward_ballots));
        assertEquals("Monthly Draw", text(upcoming.getChildAt(1), R.id.regular_reward_title));
        assertEquals("Grand Draw", text(upcoming.getChildAt(2), R.id.regular_reward_title));
        assertEquals(View.GONE, main.findViewById(R.id.top_rewards_layout).getVisibility());
        waitFor(() -> main.findViewById(R.id.rewards_total_reward_count_banner).getVisibility() == View.VISIBLE);
        assertEquals("1,250", text(main.findViewById(R.id.rewards_layout), R.id.rewards_total_reward_counts));

        // Once the weekly draw has ended, the user, with ballots in it, has won its prize.
        servers.daysPass(4);
        reopenRewards(main);
        ViewGroup prizes = main.findViewById(R.id.top_rewards_layout);
        waitFor(() -> prizes.getChildCount() > 1);
        assertEquals(2, prizes.getChildCount());
        assertEquals("Weekly Draw", text(prizes.getChildAt(1), R.id.top_prize_title));
        assertEquals("A $50 gift card", text(prizes.getChildAt(1), R.id.top_prize_description));
        assertEquals("Holiday Draw", text(main.findViewById(R.id.rewards_next_draw_layout), R.id.regular_reward_title));
        screenshot(main, "target/rewards-tab.png");
    }

    /** A signed-in user with a confirmed email, on the rewards tab once the draws and prizes have loaded. */
    static MainActivity confirmedUserAtRewards(String email) throws Exception {
        signedInUserAtMainScreen(email);
        confirmEmail(email);
        return atRewards();
    }

    /** The main screen's rewards tab, once the draws and prizes have loaded. */
    static MainActivity atRewards() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.getBottomNavigatorView().getMenu().findItem(R.id.navigation_rewards).isEnabled());
        main.findViewById(R.id.navigation_rewards).performClick();
        waitForRewards(main);
        return main;
    }

    static void waitForRewards(MainActivity main) throws InterruptedException {
        waitFor(() -> {
            ViewGroup next = main.findViewById(R.id.rewards_next_draw_layout);
            return next != null && next.getChildCount() > 0;
        });
        letCallsAnswer();
    }

    /** The rewards tab opened again from Home, once its draws and prizes have loaded. */
    static void reopenRewards(MainActivity main) throws InterruptedException {
        waitFor(() -> main.getBottomNavigatorView().getMenu().findItem(R.id.navigation_logo).isEnabled());
        main.findViewById(R.id.navigation_logo).performClick();
        waitFor(() -> main.findViewById(R.id.rewards_next_draw_layout) == null);
        waitFor(() -> main.getBottomNavigatorView().getMenu().findItem(R.id.navigation_rewards).isEnabled());
        main.findViewById(R.id.navigation_rewards).performClick();
        waitForRewards(main);
    }
}
