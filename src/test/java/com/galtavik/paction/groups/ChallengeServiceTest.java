/*
 * Checks how ChallengeService picks the current challenge: the co-operative one, first from the
 * full list fetched from the test backend and then from a list set directly, and a team's current
 * one from its group_challenges JSON. Gson builds each input from literal JSON, so every case sets
 * only the id, cadence and end date.
 */
package com.galtavik.paction.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galtavik.paction.AppTest;
import com.galtavik.paction.dataModel.Challenges;
import com.galtavik.paction.dataModel.GroupModelWithChallengeArray;
import com.google.gson.Gson;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which challenge is the current co-operative one, and which of a team's challenges is current. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeServiceTest extends AppTest {

    private static final Gson GSON = new Gson();

    @Test
    public void theCurrentChallengeIsTheFirstListedOneThatIsNotAnytimeAndHasNotEnded() throws Exception {
        ChallengeService service = new ChallengeService();
        // Clearing the companion's shared list first makes the wait below mean this fetch has
        // arrived; a list left by an earlier test would pass it at once.
        ChallengeService.Companion.setAllChallenges(null);
        service.getAllChallengesData("fr", null, null);
        waitFor(() -> ChallengeService.Companion.getAllChallenges() != null);
        assertEquals("Défi Vrai Nord", service.getActiveCoOperativeChallenge().getCopy().getTitle());
        assertEquals(ChallengeService.Companion.getChallengeId(), ChallengeService.Companion.getGbmChallenge().getId());

        // Traced: "ended" ended in 2020 and is skipped, "anytime" has the anytime cadence and is
        // skipped, and "open" ends in 2999, so it is the first that qualifies.
        service.setAllAnytimeChallenges(Arrays.asList(
                challenge("ended", "seasonal", "2020-11-30T00:00:00+00:00"),
                challenge("anytime", "anytime", null),
                challenge("open", "seasonal", "2999-01-01T00:00:00+00:00")));
        service.findActiveCoOperativeChallenge();
        assertEquals("open", service.getActiveCoOperativeChallenge().getId());
    }

    @Test
    public void aTeamsCurrentChallengeIsTheOpenOneThatEndsSoonest() {
        GroupModelWithChallengeArray team = team(
                "{\"id\":\"ended\",\"challenge__end_at\":\"2020-11-30T00:00:00+00:00\"}",
                "{\"id\":\"later\",\"challenge__end_at\":\"2999-03-01T00:00:00+00:00\"}",
                "{\"id\":\"sooner\",\"challenge__end_at\":\"2999-01-01T12:00:00+00:00\"}");
        // "ended" is past, and "sooner" ends two months before "later", so it wins although it is
        // listed last: the end date decides, not the order in the list.
        assertEquals("sooner", ChallengeService.Companion.getCurrentActiveChallengeFromGroupObject(team).getGroup_challenges().getId());

        GroupModelWithChallengeArray past = team("{\"id\":\"ended\",\"challenge__end_at\":\"2020-11-30T00:00:00+00:00\"}");
        // With no open challenge, the result is still returned, but its group_challenges is null.
        assertNull(ChallengeService.Companion.getCurrentActiveChallengeFromGroupObject(past).getGroup_challenges());
    }

    private static Challenges challenge(String id, String cadence, String end) {
        // A null end is written as a JSON null rather than a quoted string, as the anytime
        // challenge needs.
        return GSON.fromJson("{\"id\":\"" + id + "\",\"challenge_cadence\":\"" + cadence + "\",\"end_at\":"
                + (end == null ? "null" : "\"" + end + "\"") + "}", Challenges.class);
    }

    private static GroupModelWithChallengeArray team(String... challenges) {
        // Each argument is already a JSON object; they are joined with commas into the
        // group_challenges array of a team with no members.
        return GSON.fromJson("{\"id\":\"t\",\"name\":\"Team\",\"group_members\":[],\"group_challenges\":["
                + String.join(",", challenges) + "]}", GroupModelWithChallengeArray.class);
    }
}
