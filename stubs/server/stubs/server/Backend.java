// Replacement server (stubs/): stands in for api.backend.example/v3, the backend API.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.server.ReplacementServers.body;
import static stubs.server.ReplacementServers.error;
import static stubs.server.ReplacementServers.json;

/**
 * Replacement for api.backend.example/v3: users, found by the sub claim of the ID token the app
 * sends, their onboarding answers and their profile updates, all kept in memory.
 */
class Backend {

    /** Handles a request whose path matched a route's pattern. */
    interface Route {
        void handle(HttpExchange exchange, Matcher path) throws IOException;
    }

    /** Handles a request under users/{id} for a known user. */
    interface UserRoute {
        void handle(HttpExchange exchange, User user, Matcher path) throws IOException;
    }

    private record Entry(String method, Pattern path, Route route) {
    }

    static class User {
        int id;
        String email;
        String firstName;
        String lastName;
        String syncSource;
        String profileImage;
        String memberSince;
        boolean accountConfirmed;
        boolean disabled;
        String upngoCode;
        String businessName;
        transient String locale;
        transient String deviceType;
        transient String deviceToken;
        /** Onboarding answers by questionKey, in the order first answered. */
        transient final Map<String, String> onboarding = new LinkedHashMap<>();
    }

    private final Map<String, User> usersBySub = new HashMap<>();
    private final Map<Integer, User> usersById = new HashMap<>();

    private final List<Entry> routes = new ArrayList<>();

    Backend() {
        on("GET", "users/sub/([^/]+)", (exchange, path) -> userBySub(exchange, path.group(1)));
        onUser("GET", "/onboarding", (exchange, user, path) -> json(exchange, 200, onboarding(user)));
        onUser("PUT", "/onboarding", (exchange, user, path) -> {
            for (JsonElement answer : JsonParser.parseString(body(exchange)).getAsJsonArray()) {
                JsonObject fields = answer.getAsJsonObject();
                user.onboarding.put(fields.get("questionKey").getAsString(),
                        fields.get("answerValue").getAsString());
            }
            json(exchange, 200, onboarding(user));
        });
        onUser("POST", "", (exchange, user, path) -> {
            update(user, JsonParser.parseString(body(exchange)).getAsJsonObject());
            json(exchange, 200, user);
        });
    }

    /** Routes METHOD /v3/PATH, a regular expression, to the route. */
    void on(String method, String path, Route route) {
        routes.add(new Entry(method, Pattern.compile("/v3/" + path), route));
    }

    /** Routes METHOD /v3/users/{id}PATH to the route with that user; an unknown id is a 404. */
    void onUser(String method, String path, UserRoute route) {
        on(method, "users/(\\d+)" + path, (exchange, match) -> {
            User user = usersById.get(Integer.valueOf(match.group(1)));
            if (user == null) {
                error(exchange, 404, "no such user");
            } else {
                route.handle(exchange, user, match);
            }
        });
    }

    User user(int id) {
        return usersById.get(id);
    }

    void handle(HttpExchange exchange, String path) throws IOException {
        for (Entry entry : routes) {
            Matcher match = entry.path().matcher(path);
            if (entry.method().equals(exchange.getRequestMethod()) && match.matches()) {
                entry.route().handle(exchange, match);
                return;
            }
        }
        error(exchange, 404, "not found");
    }

    /**
     * The token must carry the sub asked for. A sub seen for the first time becomes a new user
     * made from the token's claims.
     */
    private void userBySub(HttpExchange exchange, String sub) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject claims = token == null ? null : claims(token);
        if (claims == null || !sub.equals(claim(claims, "sub"))) {
            error(exchange, 401, "the ID token is missing or is not for this sub");
            return;
        }
        User user = usersBySub.get(sub);
        if (user == null) {
            user = new User();
            user.id = usersById.size() + 1;
            user.email = claim(claims, "email");
            user.firstName = claim(claims, "given_name");
            user.lastName = claim(claims, "family_name");
            user.syncSource = "";
            user.memberSince = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
            usersBySub.put(sub, user);
            usersById.put(user.id, user);
        }
        json(exchange, 200, user);
    }

    /**
     * The payload of a JWT (header.payload.signature, base64url), or null if it is not one.
     */
    private static JsonObject claims(String token) {
        String[] parts = token.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            return JsonParser.parseString(payload).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String claim(JsonObject claims, String name) {
        JsonElement value = claims.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonArray onboarding(User user) {
        JsonArray answers = new JsonArray();
        user.onboarding.forEach((key, value) -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("questionKey", key);
            answer.addProperty("answerValue", value);
            answer.addProperty("isAnswered", true);
            answers.add(answer);
        });
        return answers;
    }

    /**
     * Sets the fields present in the body and leaves the others as they are.
     */
    private static void update(User user, JsonObject body) {
        for (Map.Entry<String, JsonElement> field : body.entrySet()) {
            JsonElement value = field.getValue();
            String text = value.isJsonPrimitive() ? value.getAsString() : null;
            switch (field.getKey()) {
                case "firstName": user.firstName = text; break;
                case "lastName": user.lastName = text; break;
                case "email": user.email = text; break;
                case "syncSource": user.syncSource = text; break;
                case "disabled": user.disabled = value.getAsBoolean(); break;
                case "locale": user.locale = text; break;
                case "deviceType": user.deviceType = text; break;
                case "deviceToken": user.deviceToken = text; break;
                case "upngoCode": user.upngoCode = text; break;
                default: break;
            }
        }
    }
}
