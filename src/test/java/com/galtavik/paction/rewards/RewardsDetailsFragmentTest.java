/*
 * Tests the reward details screen opened from rows of the rewards tab: first a draw's rules, then
 * a won prize whose codes stay hidden until the skill-testing question is answered correctly. It
 * reuses atRewards, reopenRewards and waitForRewards from RewardsFragmentTest. Its own open and
 * back helpers wait for the sv_root view to appear or go away, which marks the details screen as
 * shown or closed.
 */
package com.galtavik.paction.rewards;

import static com.galtavik.paction.rewards.RewardsFragmentTest.atRewards;
import static com.galtavik.paction.rewards.RewardsFragmentTest.reopenRewards;
import static com.galtavik.paction.rewards.RewardsFragmentTest.waitForRewards;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galtavik.paction.AppTest;
import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1000dp")
public class RewardsDetailsFragmentTest extends AppTest {

    @Test
    public void drawRulesAndAPrizeCodeShownOnlyAfterTheSkillQuestion() throws Exception {
        int id = signedInUserAtMainScreen("redeem@example.com");
        confirmEmail("redeem@example.com");
        MainActivity main = atRewards();

        // The single row in the next-draw layout is the weekly draw, and its details show the
        // draw's rules.
        open(main, ((ViewGroup) main.findViewById(R.id.rewards_next_draw_layout)).getChildAt(0));
        assertEquals("Rules", text(main.findViewById(R.id.sv_root), R.id.rewards_details_title));
        assertEquals(true, text(main.findViewById(R.id.sv_root), R.id.rewards_details_text)
                .startsWith("No purchase necessary. Five prizes of a $50 gift card each week."));
        screenshot(main, "target/draw-rules.png");

        back(main);
        // The weekly draw ends, and the user, with ballots in it, wins a prize with a code made for it.
        servers.daysPass(4);
        reopenRewards(main);
        waitFor(() -> ((ViewGroup) main.findViewById(R.id.top_rewards_layout)).getChildCount() > 1);
        JsonObject prize = JsonParser.parseString(backend("GET", "users/" + id + "/prizes", null))
                .getAsJsonArray().get(0).getAsJsonObject();
        open(main, ((ViewGroup) main.findViewById(R.id.top_rewards_layout)).getChildAt(1));
        View skillTest = main.findViewById(R.id.rewards_details_skill_test_layout);
        assertEquals(View.VISIBLE, skillTest.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rewards_card_pin_layout).getVisibility());

        ((EditText) main.findViewById(R.id.rewards_skilltest_answer)).setText("24");
        main.findViewById(R.id.rewards_skilltest_button).performClick();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("That answer is incorrect. Please try again.", shadowOf(error).getMessage().toString());
        error.dismiss();
        assertEquals(View.VISIBLE, skillTest.getVisibility());

        ((EditText) main.findViewById(R.id.rewards_skilltest_answer)).setText("22");
        main.findViewById(R.id.rewards_skilltest_button).performClick();
        assertEquals(View.GONE, skillTest.getVisibility());
        assertEquals(prize.get("redemptionCode").getAsString(), text(main.findViewById(R.id.sv_root), R.id.rewards_pin_number_value));
        assertEquals(prize.get("redemptionSerial").getAsString(), text(main.findViewById(R.id.sv_root), R.id.rewards_card_number_value));
        // Waits until the pin text has been laid out so the screenshot shows it.
        waitFor(() -> main.findViewById(R.id.rewards_pin_number_value).getHeight() > 0);
        screenshot(main, "target/prize-code.png");

        // When reopened, the prize goes straight to its codes, so a correct answer is kept after
        // the user leaves the screen.
        back(main);
        open(main, ((ViewGroup) main.findViewById(R.id.top_rewards_layout)).getChildAt(1));
        assertEquals(View.GONE, main.findViewById(R.id.rewards_details_skill_test_layout).getVisibility());
        assertEquals(prize.get("redemptionCode").getAsString(), text(main.findViewById(R.id.sv_root), R.id.rewards_pin_number_value));
    }

    private static void open(MainActivity main, View row) throws InterruptedException {
        row.performClick();
        waitFor(() -> main.findViewById(R.id.sv_root) != null);
    }

    /**
     * Back removes the details view, and then waitForRewards waits for the next-draw rows before
     * the tab is used again.
     */
    private static void back(MainActivity main) throws InterruptedException {
        main.onBackPressed();
        waitFor(() -> main.findViewById(R.id.sv_root) == null);
        waitForRewards(main);
    }
}
