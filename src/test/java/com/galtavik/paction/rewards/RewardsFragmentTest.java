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

        ViewGroup next = main.findViewById(R.id.rewards_next_draw_layout);
        assertEquals(1, next.getChildCount());
        assertEquals("Weekly Draw", text(next.getChildAt(0), R.id.regular_reward_title));
        assertEquals("Your ballot entries: 12", text(next.getChildAt(0), R.id.regular_reward_ballots));
        assertEquals("Prize: A $50 gift card", text(next.getChildAt(0), R.id.regular_reward_prize));
        ViewGroup upcoming = main.findViewById(R.id.rewards_upcoming_draws_layout);
        assertEquals(2, upcoming.getChildCount());
        assertEquals("Monthly Draw", text(upcoming.getChildAt(0), R.id.regular_reward_title));
        assertEquals("Grand Draw", text(upcoming.getChildAt(1), R.id.regular_reward_title));
        ViewGroup prizes = main.findViewById(R.id.top_rewards_layout);
        assertEquals(View.VISIBLE, prizes.getVisibility());
        assertEquals(3, prizes.getChildCount());
        assertEquals("A $50 gift card", text(prizes.getChildAt(1), R.id.top_prize_description));
        assertEquals("A team T-shirt", text(prizes.getChildAt(2), R.id.top_prize_description));
        waitFor(() -> main.findViewById(R.id.rewards_total_reward_count_banner).getVisibility() == View.VISIBLE);
        assertEquals("1,250", text(main.findViewById(R.id.rewards_layout), R.id.rewards_total_reward_counts));
        screenshot(main, "target/rewards-tab.png");
    }

    /** A signed-in user with a confirmed email, on the rewards tab once the draws and prizes have loaded. */
    static MainActivity confirmedUserAtRewards(String email) throws Exception {
        signedInUserAtMainScreen(email);
        confirmEmail(email);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.getBottomNavigatorView().getMenu().findItem(R.id.navigation_rewards).isEnabled());
        main.findViewById(R.id.navigation_rewards).performClick();
        waitForRewards(main);
        return main;
    }

    static void waitForRewards(MainActivity main) throws InterruptedException {
        waitFor(() -> {
            ViewGroup next = main.findViewById(R.id.rewards_next_draw_layout);
            ViewGroup prizes = main.findViewById(R.id.top_rewards_layout);
            return next != null && next.getChildCount() > 0 && prizes.getChildCount() > 1;
        });
        letCallsAnswer();
    }
}
