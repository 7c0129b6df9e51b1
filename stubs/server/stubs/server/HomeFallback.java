// Replacement server (stubs/): stands in for the home feed and active minutes of api.backend.example/v3 when no other area serves them.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static stubs.server.ReplacementServers.json;

/**
 * Fallback for users/{id}/feed and users/{id}/health/activeMinutes: an empty feed and no activity
 * data, so the home screen shows its header. Registered after every other route, so an area that
 * serves these paths answers instead.
 */
class HomeFallback {

    static void register(Backend backend) {
        backend.onUser("GET", "/feed", (exchange, user, path) -> {
            JsonObject feed = new JsonObject();
            feed.add("results", new JsonArray());
            feed.addProperty("totalPages", 1);
            feed.addProperty("total_pages", 1);
            json(exchange, 200, feed);
        });
        backend.onUser("GET", "/health/activeMinutes", (exchange, user, path) -> json(exchange, 200, new JsonArray()));
    }
}
