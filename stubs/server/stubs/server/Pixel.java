// Replacement server (stubs/): stands in for pixel.tracking.example, the analytics endpoint.
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.ReplacementServers.error;
import static stubs.server.ReplacementServers.json;
import static stubs.server.ReplacementServers.query;

/**
 * Replacement for pixel.tracking.example: records each GET of px/0.0.1/app/logEvent and
 * px/0.0.1/app/notification with its query parameters.
 */
class Pixel {

    private final List<Map<String, String>> events = new ArrayList<>();

    void handle(HttpExchange exchange, String path) throws IOException {
        if (!exchange.getRequestMethod().equals("GET")
                || !path.matches("/px/0\\.0\\.1/app/(logEvent|notification)")) {
            error(exchange, 404, "not found");
            return;
        }
        Map<String, String> event = new LinkedHashMap<>();
        event.put("path", path);
        query(exchange).forEach((name, values) -> event.put(name, values.get(values.size() - 1)));
        synchronized (events) {
            events.add(event);
        }
        json(exchange, 200, new JsonObject());
    }

    List<Map<String, String>> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
