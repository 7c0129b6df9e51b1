/*
 * A Robolectric walk through MainActivity's bottom navigation for a signed-in user. Each tab must
 * put the expected fragment in the container and show or hide the action bar, setting its title
 * where shown. The group tab must reach the group challenge tour with the navigation hidden, and a
 * session-out must start the app tour and finish the activity. tap and shown are the two helpers
 * the walk uses.
 */
package com.galtavik.paction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galtavik.paction.apptour.AppTourCarouselActivity;
import com.galtavik.paction.badges.BadgesFragment;
import com.galtavik.paction.dashboard.DashBoardFragment;
import com.galtavik.paction.dashboard.vh.HeaderVH;
import com.galtavik.paction.groupChallengeTour.GroupChallengeTour;
import com.galtavik.paction.rewards.RewardsFragment;
import com.galtavik.paction.search.SearchFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void bottomNavigationOpensEachTabWithItsToolbarAndTeamsOpensTheTeamScreens() throws Exception {
        signedInUserAtMainScreen("tabs.user@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        BottomNavigationView navigation = main.findViewById(R.id.bottom_navigation);
        TextView title = main.findViewById(R.id.toolbar_title);
        RecyclerView feed = main.findViewById(R.id.rv);
        // The dashboard counts as loaded once its feed has more than one item.
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 1);
        assertEquals(R.id.navigation_logo, navigation.getSelectedItemId());
        assertTrue(shown(main) instanceof DashBoardFragment);
        // The action bar is hidden on home and search, and shown with a title on rewards and
        // achievements.
        assertFalse(main.getSupportActionBar().isShowing());

        tap(navigation, R.id.navigation_rewards);
        waitFor(() -> shown(main) instanceof RewardsFragment);
        assertTrue(main.getSupportActionBar().isShowing());
        assertEquals("Rewards", title.getText().toString());

        tap(navigation, R.id.navigation_search);
        waitFor(() -> shown(main) instanceof SearchFragment);
        assertFalse(main.getSupportActionBar().isShowing());

        tap(navigation, R.id.navigation_badge);
        waitFor(() -> shown(main) instanceof BadgesFragment);
        assertEquals("Achievements", title.getText().toString());

        tap(navigation, R.id.navigation_logo);
        waitFor(() -> shown(main) instanceof DashBoardFragment);
        RecyclerView home = main.findViewById(R.id.rv);
        waitFor(() -> home.getAdapter() != null && home.getAdapter().getItemCount() > 1
                && home.findViewHolderForAdapterPosition(0) != null);
        // Position 0 of the home feed holds the header view holder, which is used below to deliver
        // group details.
        HeaderVH header = (HeaderVH) home.findViewHolderForAdapterPosition(0);

        tap(navigation, R.id.navigation_group);
        // Delivering null group details after the group tab is tapped leads to the group challenge
        // tour, with the bottom navigation gone.
        header.onGroupDetailsLoaded(null);
        waitFor(() -> shown(main) instanceof GroupChallengeTour);
        assertEquals(View.GONE, navigation.getVisibility());

        // Session-out must start the app tour carousel and finish this activity.
        main.performSessionOut();
        Intent intro = nextActivity(main);
        assertEquals(AppTourCarouselActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    private static void tap(BottomNavigationView navigation, int item) {
        navigation.findViewById(item).performClick();
    }

    /**
     * The fragment currently placed in the main container.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
