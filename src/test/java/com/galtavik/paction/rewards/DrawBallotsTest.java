package com.galtavik.paction.rewards;

import static org.junit.Assert.assertEquals;

import com.galtavik.paction.AppTest;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawBallotsTest extends AppTest {

    @Test
    public void aDrawCountsTheBallotsOfBadgesEarnedWithinItDoubledWhileALevelRuns() throws Exception {
        String email = "ballots@example.com";
        int id = signedInUserAtMainScreen(email);
        // Two articles earn nothing yet; the third of the day earns the Reader badge's 2.
        sendEvent(email, "ReadArticle");
        sendEvent(email, "ReadArticle");
        assertEquals(6, ballots(id, "Monthly Draw"));
        sendEvent(email, "ReadArticle");
        assertEquals(8, ballots(id, "Monthly Draw"));
        // Half of the week's goal reaches level A: for a week, ballots count double.
        uploadWorkout(monday(0), 50);
        sendEvent(email, "Take10");
        assertEquals(12, ballots(id, "Monthly Draw"));
        assertEquals(0, ballots(id, "Holiday Draw"));

        // Five days on, the holiday draw has begun: a quiz counts double while level A's week runs,
        // and once after it.
        servers.daysPass(5);
        sendEvent(email, "AnswerQuestion");
        assertEquals(2, ballots(id, "Holiday Draw"));
        servers.daysPass(3);
        sendEvent(email, "AnswerQuestion");
        assertEquals(3, ballots(id, "Holiday Draw"));
    }

    /** The user's ballots in the upcoming draw with this title. */
    private static int ballots(int id, String title) throws IOException {
        for (JsonElement draw : JsonParser.parseString(backend("GET", "users/" + id + "/draws", null)).getAsJsonArray()) {
            if (draw.getAsJsonObject().get("title").getAsString().equals(title)) {
                return draw.getAsJsonObject().get("ballots").getAsInt();
            }
        }
        throw new AssertionError("no draw " + title);
    }
}
