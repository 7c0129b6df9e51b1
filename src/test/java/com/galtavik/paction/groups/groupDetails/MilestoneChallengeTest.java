package com.galtavik.paction.groups.groupDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;
import com.galtavik.paction.groups.TeamScreenTest;
import com.galtavik.paction.search.SearchFragment;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * J42: the co-operative challenge's team page, from the challenge badge of the achievements tab:
 * the milestone the team's move minutes have reached, its members, the milestones and bonus treks;
 * a milestone's details, and a search for its topic.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1400dp-xhdpi")
public class MilestoneChallengeTest extends TeamScreenTest {

    @Test
    public void theTeamsMoveMinutesPlaceItOnTheTrailAndAMilestoneLeadsToItsTopic() throws Exception {
        MainActivity main = homeInTeamOfTwo("trail", "Trail Blazers", 60, 80, 5);

        GroupDetailActivity page = teamPage(main);
        View screen = page.requireView();
        // 700 move minutes: past the Cabot Trail (500), 200 into the Bay of Fundy (500 to 1200).
        assertEquals("Bay of Fundy", text(screen, R.id.tv_current_milestone));
        assertEquals("200", text(screen, R.id.tv_total_move_min));
        assertEquals("of 700 move minutes", text(screen, R.id.tv_milestone_target));
        assertEquals("500 move minutes to go", text(screen, R.id.tv_move_minutes_to_go));
        assertEquals("Milestones remaining: 2", text(screen, R.id.tv_milestone_remaining));
        assertEquals("Up next: Algonquin Park", text(screen, R.id.tv_up_next_about_milestone));
        assertEquals(List.of("400", "300", "-", "-", "-", "-", "-", "-"), column(screen.findViewById(R.id.member_list_recycler_view), R.id.TV_move_minutes));
        RecyclerView milestoneList = screen.findViewById(R.id.recyclerView_milestone_list);
        List<String> milestones = column(milestoneList, R.id.tv_milestone_name);
        assertEquals(List.of("Cabot Trail", "Bay of Fundy", "Algonquin Park", "Rocky Mountains"), milestones);
        assertTrue(column(milestoneList, R.id.tv_milestone_earned_date).get(0).startsWith("Earned "));
        // Holders recycled between the earned milestone, the centred last one and an ordinary one
        // keep to each row's own look: the locked one dimmed, the ordinary one a grid cell.
        assertEquals(0.4f, rebound(milestoneList, 0, 3).itemView.findViewById(R.id.img_milestone).getAlpha(), 0f);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, rebound(milestoneList, 3, 0).itemView.getLayoutParams().width);
        tap(main, R.id.bonus_badge_arrow_down);
        assertTrue(shown(screen, R.id.CL_finish_all_milestone_info));
        screenshot(main, "target/J42-team-page.png");
        screenshot(milestoneList, "target/J42-milestones.png");

        item(milestoneList, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment details = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_group_milestone");
        assertEquals("Cabot Trail", text(details.requireView(), R.id.tv_milestone_name_in_details));
        assertEquals("Your team reached Cabot Trail!", text(details.requireView(), R.id.tv_milestone_unearned_or_earned_message));
        screenshot(details, main, "target/J42-milestone-details.png");

        details.requireView().findViewById(R.id.btn_milestone_info).performClick();
        screen(main, SearchFragment.class);
        EditText query = main.findViewById(R.id.search_src_text);
        assertEquals("walking", query.getText().toString());
        RecyclerView results = main.findViewById(R.id.rv_search);
        waitFor(() -> results.getAdapter().getItemCount() > 0);
        screenshot(main, "target/J42-milestone-search.png");
    }

    @Test
    public void inTheLastMilestoneTheCountGivesWayToKeepItUpAndTheBonusTrekIsNext() throws Exception {
        MainActivity main = homeInTeamOfTwo("rockies", "Rockies", 240, 240, 5);
        View screen = teamPage(main).requireView();
        // 2400 move minutes: 400 into the Rocky Mountains, the last milestone (2000 to 3000).
        assertEquals("Rocky Mountains", text(screen, R.id.tv_current_milestone));
        assertEquals("This is the last milestone. Keep it up!", text(screen, R.id.tv_milestone_remaining));
        assertEquals("Up next: Pacific Rim", text(screen, R.id.tv_up_next_about_milestone));
        assertEquals(List.of("Earned", "Earned", "Earned", "Unearned"),
                firstWords(column(screen.findViewById(R.id.recyclerView_milestone_list), R.id.tv_milestone_earned_date)));
    }

    @Test
    public void pastTheTargetTheBonusTreksShowAndTheLastOneHasNothingAfterIt() throws Exception {
        MainActivity main = homeInTeamOfTwo("haida", "Haida", 360, 360, 5);
        View screen = teamPage(main).requireView();
        // 3600 move minutes: every milestone and the first bonus trek done, 100 into the last one.
        assertEquals("Haida Gwaii", text(screen, R.id.tv_current_milestone));
        assertEquals("This is the last bonus trek. Keep it up!", text(screen, R.id.tv_milestone_remaining));
        assertTrue(shown(screen, R.id.tv_milestones_mission_accomplished));
        assertTrue(!shown(screen, R.id.tv_up_next_about_milestone) && !shown(screen, R.id.recyclerView_milestone_list));
        RecyclerView treks = screen.findViewById(R.id.recyclerView_bonus_badges_list);
        assertEquals(List.of("Pacific Rim", "Haida Gwaii"), column(treks, R.id.tv_milestone_name));
        assertEquals(List.of("Earned", "Unearned"), firstWords(column(treks, R.id.tv_milestone_earned_date)));
        screenshot(main, "target/J42-last-bonus-trek.png");

        // A trek's details come back when the device turns.
        item(treks, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment details = (DialogFragment) rotate().getSupportFragmentManager().findFragmentByTag("fragment_group_bonus_badge");
        assertEquals("Pacific Rim", text(details.requireView(), R.id.tv_milestone_name_in_details));
    }

    @Test
    public void anHourBeforeTheEndTheChallengeStillRunsInTokyoAndTheLockedTrekOpensNothing() throws Exception {
        // The co-operative challenge ends at midnight (UTC) tonight.
        servers.daysPass(49);
        MainActivity main = homeInTeamOfTwo("evening", "Evening Walkers", 320, 320, 5);
        DateTimeZone zone = DateTimeZone.getDefault();
        DateTimeZone.setDefault(DateTimeZone.forID("Asia/Tokyo"));
        // 08:00 in Tokyo on the day the challenge ends at 09:00.
        DateTimeUtils.setCurrentMillisFixed(LocalDate.now(ZoneOffset.UTC).plusDays(1).atStartOfDay()
                .toInstant(ZoneOffset.UTC).minus(Duration.ofHours(1)).toEpochMilli());
        try {
            View screen = teamPage(main).requireView();
            assertTrue(shown(screen, R.id.tv_leave_group));
            assertTrue(shown(screen, R.id.current_milestone_details));
            assertFalse(shown(screen, R.id.challenge_closed_or_completed));
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
            DateTimeZone.setDefault(zone);
        }

        // 3200 move minutes: in the first bonus trek, with the locked one after it.
        RecyclerView treks = main.findViewById(R.id.recyclerView_bonus_badges_list);
        assertEquals(List.of("Pacific Rim", "Unlock to reveal"), column(treks, R.id.tv_milestone_name));
        // The holder of the active trek, recycled for the locked one, opens nothing; the locked
        // one's holder, recycled for the active trek, shows it dimmed.
        rebound(treks, 0, 1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("fragment_group_bonus_badge"));
        assertEquals(0.4f, rebound(treks, 1, 0).itemView.findViewById(R.id.img_milestone).getAlpha(), 0f);
    }

    private static List<String> firstWords(List<String> texts) {
        List<String> words = new ArrayList<>();
        texts.forEach(text -> words.add(text.split(" ")[0]));
        return words;
    }

    /** The achievements tab's challenge badge opens the team's page in the co-operative challenge. */
    private static GroupDetailActivity teamPage(MainActivity main) throws InterruptedException {
        // The home screen turns the items off while it loads.
        waitFor(() -> MainActivity.mBottomNavigatorView.getMenu().findItem(R.id.navigation_badge).isEnabled());
        tap(main, R.id.navigation_badge);
        // The tab has loaded once it turns the items back on and its requests have been answered.
        waitFor(() -> main.findViewById(R.id.challengeBadgeFallIcon) != null
                && MainActivity.mBottomNavigatorView.getMenu().findItem(R.id.navigation_group).isEnabled() && servers.quietFor(300));
        tap(main, R.id.challengeBadgeFallIcon);
        return screen(main, GroupDetailActivity.class);
    }
}
