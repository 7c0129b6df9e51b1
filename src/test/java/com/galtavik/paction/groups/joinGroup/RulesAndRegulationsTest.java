/*
 * Opens the rules sheet from the join page and checks its first two section titles. Its FAQ link
 * and, after the sheet is closed, the page's own FAQ button must both start a view of the URL held
 * in the challenge_FAQ string resource, which faq reads through the bottom navigator's context.
 */
package com.galtavik.paction.groups.joinGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;
import com.galtavik.paction.groupChallengeTour.GroupChallengeTour;
import com.galtavik.paction.groups.TeamScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J44: the challenge rules sheet and the FAQ link, from the join page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class RulesAndRegulationsTest extends TeamScreenTest {

    @Test
    public void theRulesSheetShowsTheChallengesRulesAndLinksToTheFaq() throws Exception {
        MainActivity main = home("rules@example.com", true);
        tapTeams();
        screen(main, GroupChallengeTour.class);
        tap(main, R.id.skip_intro);
        screen(main, JoiningGroupActivity.class);

        tap(main, R.id.tv_rules_and_regulations);
        // The sheet is found by the tag it is shown under.
        RulesAndRegulations rules = (RulesAndRegulations) main.getSupportFragmentManager().findFragmentByTag("rules_and_regulations");
        View sheet = rules.requireView();
        assertEquals("Who can take part", text(sheet, R.id.rules_title_1));
        assertEquals("How minutes count", text(sheet, R.id.rules_title_2));
        screenshot(rules, main, "target/J44-rules.png");

        sheet.findViewById(R.id.rules_faq_link).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so the check after the
        // FAQ button sees only the button's own intent.
        assertEquals(faq(), shadowOf(main).getNextStartedActivity().getData().toString());
        sheet.findViewById(R.id.rules_close).performClick();
        // The main looper must run the dismissal before isAdded can turn false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rules.isAdded());

        tap(main, R.id.btn_FAQ);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(faq(), page.getData().toString());
    }

    private static String faq() {
        // faq is static, so the resource is read through the static bottom navigator's context.
        return MainActivity.mBottomNavigatorView.getContext().getString(R.string.challenge_FAQ);
    }
}
