package com.galtavik.paction.badges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galtavik.paction.AppTest;
import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;
import com.google.android.material.badge.BadgeDrawable;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BadgesDialogFragmentTest extends AppTest {

    @Test
    public void newlyEarnedBadgePopsUpOnceAndTheBadgeAndRewardTabsGetDots() throws Exception {
        String email = "popup@example.com";
        int id = signedInUserAtMainScreen(email);
        // The week's draw ends with the user's ballots in it, and the user wins one of its prizes.
        servers.daysPass(4);
        refreshUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The latest of the earned badges the user has not seen yet: the day's first visit.
        assertEquals("Daily Visitor", popupTitle(main));
        assertTrue(main.getBottomNavigatorView().getBadge(R.id.navigation_badge).isVisible());
        waitFor(() -> main.getBottomNavigatorView().getBadge(R.id.navigation_rewards) != null);
        waitFor(() -> {
            try {
                return !backend("GET", "users/" + id + "/badges", null).contains("\"readStatus\":false");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        waitFor(() -> main.getBottomNavigatorView().getMenu().findItem(R.id.navigation_rewards).isEnabled());
        main.findViewById(R.id.navigation_rewards).performClick();
        assertNull(main.getBottomNavigatorView().getBadge(R.id.navigation_rewards));

        // A Take 10 mission earns a new badge: the next start shows it, not the one already seen,
        // and the rewards tab keeps no dot for the prize already viewed.
        backend("POST", "users/" + id + "/events", "{\"eventType\":\"Take10\"}");
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Take 10", popupTitle(next));
        BadgeDrawable rewardsDot = next.getBottomNavigatorView().getBadge(R.id.navigation_rewards);
        assertTrue(rewardsDot == null || !rewardsDot.isVisible());
    }

    private static String popupTitle(MainActivity main) throws InterruptedException {
        waitFor(() -> {
            BadgesDialogFragment popup = (BadgesDialogFragment) main.getSupportFragmentManager()
                    .findFragmentByTag(BadgesDialogFragment.Companion.getBADGE_DIALOG_TAG());
            return popup != null && popup.getView() != null;
        });
        return ((TextView) main.getSupportFragmentManager().findFragmentByTag(BadgesDialogFragment.Companion.getBADGE_DIALOG_TAG())
                .requireView().findViewById(R.id.dialog_badge_title)).getText().toString();
    }
}
