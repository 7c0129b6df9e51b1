package com.galtavik.paction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.DialogFragment;

import com.galtavik.paction.groups.TeamScreenTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * J45: while the True North challenge runs, the home screen's ticker follows the team along its
 * milestones, and congratulates the team whose move minutes have reached the challenge's target.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class MileStoneEarnedCongratulationsTest extends TeamScreenTest {

    /** True North started ten days ago. */
    @BeforeClass
    public static void trueNorthRuns() {
        servers.daysPass(80);
    }

    @Test
    public void aTeamPastItsTargetIsCongratulatedAndOnItsBonusTrek() throws Exception {
        MainActivity main = homeInTeamOfTwo("north", "North Stars", 250, 160, 10);

        // 4100 move minutes: the 4000 of the target, and 100 into the last bonus trek.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(MileStoneEarnedCongratulations.Companion.getMileStoneEarnedCongratulations()) != null);
        DialogFragment congratulations = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(MileStoneEarnedCongratulations.Companion.getMileStoneEarnedCongratulations());
        assertEquals("Team North Stars", text(congratulations.requireView(), R.id.group_name));
        screenshot(congratulations, main, "target/J45-congratulations.png");
        assertEquals("Bonus trek: Northern Lights", text(main, R.id.tv_current_milestone_dashboard));
        assertEquals("100 move minutes done on the last bonus trek", text(main, R.id.tv_remaining_move_min_dashboard));
        assertTrue(earned("true_north_challenge_badge"));
    }

    @Test
    public void aTeamShortOfItsTargetSeesItsMilestoneAndWhatIsLeft() throws Exception {
        MainActivity main = homeInTeamOfTwo("south", "South Paws", 100, 80, 10);
        settle();

        // 1800 move minutes: 800 into Hudson Bay, which runs from 1000 to 2500.
        assertEquals("Current milestone: Hudson Bay", text(main, R.id.tv_current_milestone_dashboard));
        assertEquals("800 move minutes done, 700 to go", text(main, R.id.tv_remaining_move_min_dashboard));
        assertNull(main.getSupportFragmentManager().findFragmentByTag(MileStoneEarnedCongratulations.Companion.getMileStoneEarnedCongratulations()));
        assertFalse(earned("true_north_challenge_badge"));
        screenshot(main, "target/J45-ticker.png");
    }
}
