/*
 * Checks two rules behind the home feed: how DashBoardRepo.sortResults orders and filters the CMS
 * documents against the feed's id list, and how the backend's feed endpoint pages, localises and
 * drops answered questions. The first test works only on in-memory beans built by bean, which sets
 * nothing but the id. The second signs a user up through AppTest's helpers and reads pages over
 * HTTP through feed, which sends the user's token and a language tag with each request.
 */
package com.galtavik.paction.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtavik.paction.AppTest;
import com.galtavik.paction.Utils;
import com.galtavik.paction.core.services.CognitoService;
import com.galtavik.paction.dataModel.ResultsBean;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the home feed rests on: the backend's feed pages, and the order the app shows the
 * CMS documents of a page in.
 */
@RunWith(RobolectricTestRunner.class)
public class DashBoardRepoTest extends AppTest {

    @Test
    public void cardsFollowTheFeedsIdsAndIdsTheCmsDoesNotServeAreLeftOut() {
        // Records "b" through Utils.saveContentId, so the viewed flag is expected to be true on
        // exactly one card.
        Utils.saveContentId("b");
        // The CMS answer is out of order and carries "extra", an id the feed never lists.
        ArrayList<ResultsBean> served = new ArrayList<>(List.of(bean("c"), bean("a"), bean("extra"), bean("b")));

        List<ResultsBean> cards = DashBoardRepo.sortResults(served, List.of("a", "retired", "b", "c"));

        // Trace: the feed gives a, retired, b, c; retired has no served bean and is skipped, extra
        // is absent from the list and dropped, leaving a, b, c.
        assertEquals(List.of("a", "b", "c"), cards.stream().map(ResultsBean::getId).collect(Collectors.toList()));
        assertEquals(List.of(false, true, false), cards.stream().map(ResultsBean::isViewed).collect(Collectors.toList()));
    }

    @Test
    public void theFeedIsPagedInOrderInTheUsersLanguageWithoutAnsweredQuizzes() throws Exception {
        int id = signUpAndSignIn("pages.reader@example.com");

        // The first English page reports three pages in all and holds six ids, in the feed's
        // order.
        JsonObject first = feed(id, 1, "en-ca");
        assertEquals(3, first.get("totalPages").getAsInt());
        assertEquals("[\"article-walking-en\",\"question-walking-en\",\"video-walking-en\",\"gif-walking-en\","
                + "\"graphic-walking-en\",\"article-sleep-en\"]", first.get("results").toString());
        // The last page holds three ids, and a page past the end comes back empty rather than
        // failing.
        assertEquals(3, feed(id, 3, "en-ca").getAsJsonArray("results").size());
        assertEquals(0, feed(id, 4, "en-ca").getAsJsonArray("results").size());
        // With a French language tag the same first slot holds the French document.
        assertEquals("\"article-walking-fr\"", feed(id, 1, "fr-ca").getAsJsonArray("results").get(0).toString());

        backend("POST", "users/" + id + "/surveys", "{\"questionKey\":\"question-walking-en\",\"answerValue\":\"3 to 5\"}");
        String answered = feed(id, 1, "en-ca").get("results").toString();
        assertFalse(answered.contains("question-walking-en"));
        // The answered question leaves a gap instead of pulling ids forward: page 1 still ends at
        // article-sleep-en and page 2 still starts at question-sleep-en.
        assertTrue(answered.endsWith("\"article-sleep-en\"]"));
        assertTrue(feed(id, 2, "en-ca").get("results").toString().startsWith("[\"question-sleep-en\""));
    }

    /**
     * Fetches one feed page for the user, with the JWT in Authorization and the language in
     * Accept-Language, and parses the body as a JSON object with totalPages and results;
     * try-with-resources closes the response.
     */
    private static JsonObject feed(int id, int page, String language) throws Exception {
        Request request = new Request.Builder()
                .url(servers.baseUrl() + "/api.backend.example/v3/users/" + id + "/feed?page=" + page)
                .header("Authorization", CognitoService.getJWTToken())
                .header("Accept-Language", language)
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    private static ResultsBean bean(String id) {
        ResultsBean bean = new ResultsBean();
        bean.setId(id);
        return bean;
    }
}
