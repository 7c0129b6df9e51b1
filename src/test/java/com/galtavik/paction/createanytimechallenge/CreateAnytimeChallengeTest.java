/*
 * Walks a team member through creating an anytime challenge while no co-operative challenge runs:
 * opening the create screen from the Teams tab, the errors for no challenge and no date, the date
 * picker, and the stored challenge and countdown afterwards. The class setup moves the shared
 * servers 51 days on once. pickDate opens the picker from the start-date field, sets a date,
 * confirms and idles the looper, so the field is updated before the next check.
 */
package com.galtavik.paction.createanytimechallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;
import com.galtavik.paction.comingsoon.TeamMessagePrechallenge;
import com.galtavik.paction.groups.TeamScreenTest;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** J39: a team in no running challenge creates an anytime challenge from its Teams tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class CreateAnytimeChallengeTest extends TeamScreenTest {

    /** The co-operative challenge running today has ended, and the next one starts in 19 days. */
    @BeforeClass
    public static void betweenCooperativeChallenges() {
        servers.daysPass(51);
    }

    @Test
    public void aChallengeAndAStartDateAreAskedForThenTheTeamWaitsForItsStart() throws Exception {
        // The team is made under another account and this user joins it with its code.
        String code = teamOf("picker.mate@example.com", "Early Birds");
        MainActivity main = homeInTeam("picker@example.com", code);
        tapTeams();
        screen(main, TeamMessagePrechallenge.class);
        View window = main.getWindow().getDecorView();
        assertTrue(shown(window, R.id.btn_create_challenge));
        screenshot(main, "target/J39-team-without-challenge.png");
        tap(main, R.id.btn_create_challenge);
        screen(main, CreateAnytimeChallenge.class);
        RecyclerView challenges = main.findViewById(R.id.anytime_challenges);
        // Three challenges are offered to choose from.
        assertEquals(3, challenges.getAdapter().getItemCount());

        tap(main, R.id.btn_create_challenge_now);
        // Creating with nothing picked shows this message; its negative button closes it.
        assertEquals("Please select a challenge first.", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The second challenge is picked, but with no date yet the calendar error shows.
        challenges.findViewHolderForAdapterPosition(1).itemView.performClick();
        tap(main, R.id.btn_create_challenge_now);
        assertTrue(shown(window, R.id.calendar_error));

        // The last day of a year whose next year's first week starts before it is still of its year.
        int year = LocalDate.now().getYear() + 1;
        // New Year's Days of consecutive years fall one or two weekdays apart, so at most one year
        // is skipped.
        while (LocalDate.of(year + 1, 1, 1).getDayOfWeek() == DayOfWeek.SUNDAY) {
            year++;
        }
        pickDate(main, LocalDate.of(year, 12, 31));
        // The field shows day, full month name and year; the whole year is compared, so a
        // week-based year would show as the wrong number.
        assertEquals("31 December " + year, text(window, R.id.chooseStartDate));
        // The start actually used is two days ahead; picking it replaces the year-end date.
        LocalDate start = LocalDate.now().plusDays(2);
        pickDate(main, start);
        screenshot(main, "target/J39-create-challenge.png");
        tap(main, R.id.btn_create_challenge_now);

        // Creation finishes asynchronously, so the test waits until the team home is back in the
        // container with its countdown showing.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TeamMessagePrechallenge
                && shown(window, R.id.countdown_timer));
        JsonObject created = team().getAsJsonArray("group_challenges").get(0).getAsJsonObject();
        assertEquals("0c5e7f3a-6b1d-4c2e-8f90-1a2b3c4d5e02", created.get("challenge_id").getAsString());
        // The stored launch is the picked day at midnight UTC, and the end is seven days later at
        // the same time.
        assertEquals(start + "T00:00:00+00:00", created.get("challenge__launch_at").getAsString());
        assertEquals(start.plusDays(7) + "T00:00:00+00:00", created.get("challenge__end_at").getAsString());
        assertEquals("Your team is competing for the most move minutes.", text(window, R.id.challengeText));
        screenshot(main, "target/J39-challenge-coming.png");
    }

    private static void pickDate(MainActivity main, LocalDate date) {
        tap(main, R.id.chooseStartDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so LocalDate's month 1-12 is lowered by one.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
