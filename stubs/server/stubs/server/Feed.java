// Replacement server (stubs/): stands in for the home feed of api.backend.example/v3, users/{id}/feed.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.ReplacementServers.data;
import static stubs.server.ReplacementServers.error;
import static stubs.server.ReplacementServers.first;
import static stubs.server.ReplacementServers.json;
import static stubs.server.ReplacementServers.query;

/**
 * GET users/{id}/feed?page=N: the CMS document ids of feed.json for the language the app asks in
 * (its Accept-Language header, e.g. en-ca), in order, cut into pages of pageSize, with totalPages.
 * A page past the last one is empty. A quiz the user has answered is left out of the pages served
 * after the answer; the pages keep their bounds, so no other card moves to another page.
 */
class Feed {

    private final int pageSize;
    /** Ids in feed order, by language; the first language serves any other. */
    private final Map<String, List<String>> feeds = new LinkedHashMap<>();

    private Feed() {
        JsonObject seed = data("feed.json").getAsJsonObject();
        pageSize = seed.get("pageSize").getAsInt();
        for (Map.Entry<String, JsonElement> feed : seed.getAsJsonObject("feeds").entrySet()) {
            List<String> ids = new ArrayList<>();
            feed.getValue().getAsJsonArray().forEach(id -> ids.add(id.getAsString()));
            feeds.put(feed.getKey(), ids);
        }
    }

    static void register(Backend backend) {
        Feed feed = new Feed();
        backend.onUser("GET", "/feed", (exchange, user, path) -> {
            String page = first(query(exchange), "page");
            int number;
            try {
                number = page == null ? 1 : Integer.parseInt(page);
            } catch (NumberFormatException e) {
                number = 0;
            }
            if (number < 1) {
                error(exchange, 400, "page must be a number from 1");
                return;
            }
            json(exchange, 200, feed.page(user, exchange.getRequestHeaders().getFirst("Accept-Language"), number));
        });
    }

    private JsonObject page(Backend.User user, String language, int page) {
        List<String> ids = feeds.getOrDefault(language == null ? "" : language.toLowerCase(),
                feeds.values().iterator().next());
        int from = Math.min((page - 1) * pageSize, ids.size());
        JsonArray results = new JsonArray();
        for (String id : ids.subList(from, Math.min(from + pageSize, ids.size()))) {
            if (!user.surveys.containsKey(id)) {
                results.add(id);
            }
        }
        JsonObject feed = new JsonObject();
        feed.addProperty("page", page);
        feed.add("results", results);
        feed.addProperty("totalPages", (ids.size() + pageSize - 1) / pageSize);
        return feed;
    }
}
