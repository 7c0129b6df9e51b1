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
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.server.ReplacementServers.body;
import static stubs.server.ReplacementServers.data;
import static stubs.server.ReplacementServers.error;
import static stubs.server.ReplacementServers.first;
import static stubs.server.ReplacementServers.json;
import static stubs.server.ReplacementServers.query;
import static stubs.server.ReplacementServers.send;

/**
 * Replacement for api.backend.example/v3: users, found by the sub claim of the ID token the app
 * sends, their onboarding answers, profile updates, email confirmation and core-service customer,
 * the Fitbit and Garmin authorization pages (opening one connects that tracker), events, quiz
 * answers, section notifications and employer codes (checked against employer_codes.json), all
 * kept in memory; badges, draws and prizes are in {@link Rewards}. Other areas register their
 * routes with {@link #on} and {@link #onUser}.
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
        /** The customer id of the user's record in the core service; it exists once the email is confirmed. */
        transient final String customerId = UUID.randomUUID().toString();
        /** The token of the link that confirms the email, sent when the email is set. */
        transient String verificationToken;
        transient final List<String> events = new ArrayList<>();
        /** Quiz answers by question (CMS document id). */
        transient final Map<String, String> surveys = new LinkedHashMap<>();
        /** The notification shown in each section (dashboard, achievements, rewards), if any. */
        transient final Map<String, JsonObject> notifications = new HashMap<>();
        transient String locale;
        transient String deviceType;
        transient String deviceToken;
        /** Onboarding answers by questionKey, in the order first answered. */
        transient final Map<String, String> onboarding = new LinkedHashMap<>();
        /** The tracker (Fitbit or Garmin) each issued authorization page connects, by its state. */
        transient final Map<String, String> trackerAuthorizations = new HashMap<>();
    }

    /** The businesses of employer_codes.json by their code in upper case. */
    private static final Map<String, String> EMPLOYER_CODES = new HashMap<>();

    static {
        for (JsonElement entry : data("employer_codes.json").getAsJsonArray()) {
            JsonObject code = entry.getAsJsonObject();
            EMPLOYER_CODES.put(code.get("code").getAsString().toUpperCase(Locale.ROOT), code.get("businessName").getAsString());
        }
    }

    private final Map<String, User> usersBySub = new HashMap<>();
    private final Map<Integer, User> usersById = new HashMap<>();

    private final List<Entry> routes = new ArrayList<>();
    final Health health = new Health(this);
    /** What each area gives a user when the user is made. */
    private final List<Consumer<User>> newUserSeeds = new ArrayList<>();
    final Rewards rewards = new Rewards(this);
    final Teams teams = new Teams(this);

    Backend() {
        on("GET", "users/sub/([^/]+)", (exchange, path) -> userBySub(exchange, path.group(1)));
        onUser("GET", "/onboarding", (exchange, user, path) -> json(exchange, 200, onboarding(user)));
        onUser("PUT", "/onboarding", (exchange, user, path) -> {
            for (JsonElement answer : JsonParser.parseString(body(exchange)).getAsJsonArray()) {
                JsonObject fields = answer.getAsJsonObject();
                user.onboarding.put(fields.get("questionKey").getAsString(),
                        fields.get("answerValue").getAsString());
            }
            rewards.earn(user, "onboarding_completed");
            json(exchange, 200, onboarding(user));
        });
        onUser("POST", "", (exchange, user, path) -> {
            update(user, JsonParser.parseString(body(exchange)).getAsJsonObject());
            if ("true".equals(first(query(exchange), "confirmEmail"))) {
                sendVerification(user);
            }
            json(exchange, 200, user);
        });
        on("GET", "users/verify/([^/]+)", (exchange, path) -> {
            User user = usersById.values().stream()
                    .filter(candidate -> path.group(1).equals(candidate.verificationToken)).findFirst().orElse(null);
            if (user == null) {
                error(exchange, 404, "unknown or used link");
                return;
            }
            user.accountConfirmed = true;
            user.verificationToken = null;
            send(exchange, 200, "text/html; charset=utf-8", "<p>" + user.email + " is confirmed.</p>");
        });
        on("GET", "customers/all/customers", (exchange, path) -> {
            String id = first(query(exchange), "clearbridge_appuser_id");
            User user = id == null ? null : usersById.get(Integer.valueOf(id));
            JsonObject customers = new JsonObject();
            customers.add("objects", new JsonArray());
            if (user != null && user.accountConfirmed) {
                customers.getAsJsonArray("objects").add(customer(user));
            }
            json(exchange, 200, customers);
        });
        onUser("GET", "/get(Fitbit|Garmin)AuthURL", (exchange, user, path) -> {
            String state = UUID.randomUUID().toString();
            user.trackerAuthorizations.put(state, path.group(2));
            JsonObject url = new JsonObject();
            url.addProperty("url", "http://" + exchange.getRequestHeaders().getFirst("Host")
                    + "/api.backend.example/v3/users/" + user.id + "/trackerAuthorization?state=" + state
                    + "&from=" + first(query(exchange), "from"));
            json(exchange, 200, url);
        });
        onUser("GET", "/trackerAuthorization", (exchange, user, path) -> {
            String tracker = user.trackerAuthorizations.remove(first(query(exchange), "state"));
            if (tracker == null) {
                error(exchange, 400, "unknown or used authorization");
                return;
            }
            user.syncSource = tracker;
            send(exchange, 200, "text/html; charset=utf-8",
                    "<p>" + tracker + " is connected to " + user.email + ". You can return to the app.</p>");
        });
        onUser("POST", "/events", (exchange, user, path) -> {
            user.events.add(JsonParser.parseString(body(exchange)).getAsJsonObject().get("eventType").getAsString());
            rewards.event(user, user.events.get(user.events.size() - 1));
            json(exchange, 200, new JsonObject());
        });
        onUser("POST", "/surveys", (exchange, user, path) -> {
            JsonObject answer = JsonParser.parseString(body(exchange)).getAsJsonObject();
            user.surveys.put(answer.get("questionKey").getAsString(), answer.get("answerValue").getAsString());
            json(exchange, 200, new JsonObject());
        });
        onUser("GET", "/notifications/(\\w+)", (exchange, user, path) -> {
            JsonObject notification = user.notifications.get(path.group(2));
            // An empty body, not 204: the app reads a null body as "no notification".
            send(exchange, 200, "application/json; charset=utf-8", notification == null ? "" : notification.toString());
        });
        Feed.register(this);
    }

    /** Gives each user made from now on what the seed adds. */
    void onNewUser(Consumer<User> seed) {
        newUserSeeds.add(seed);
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
     * made from the token's claims. The day's first load earns the app_open badge.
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
            // Always with milliseconds, as the app parses it (Instant.toString drops a zero fraction).
            user.memberSince = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(Instant.now());
            usersBySub.put(sub, user);
            usersById.put(user.id, user);
            sendVerification(user);
            for (Consumer<User> seed : newUserSeeds) {
                seed.accept(user);
            }
        }
        rewards.earn(user, "app_open");
        json(exchange, 200, user);
    }

    /**
     * "Sends" the link that confirms the user's email: it is written to the log, and
     * {@link #verificationLink} gives it to tests. Until it is opened the account is unconfirmed.
     */
    private void sendVerification(User user) {
        user.accountConfirmed = false;
        user.verificationToken = UUID.randomUUID().toString();
        System.out.println("Backend: verification link for " + user.email + ": /api.backend.example/v3/users/verify/"
                + user.verificationToken);
    }

    /** The path, under the server's base URL, of the link that confirms this email, or null. */
    String verificationLink(String email) {
        return usersById.values().stream()
                .filter(user -> email.equals(user.email) && user.verificationToken != null)
                .map(user -> "/api.backend.example/v3/users/verify/" + user.verificationToken)
                .findFirst().orElse(null);
    }

    /** The user whose ID token this is, or null. */
    User userByToken(String token) {
        JsonObject claims = token == null ? null : claims(token);
        return claims == null ? null : usersBySub.get(claim(claims, "sub"));
    }

    User userByEmail(String email) {
        return usersById.values().stream().filter(user -> email.equals(user.email)).findFirst().orElse(null);
    }

    private static JsonObject customer(User user) {
        JsonObject customer = new JsonObject();
        customer.addProperty("_uid", user.customerId);
        customer.addProperty("clearbridge_appuser_id", user.id);
        customer.addProperty("firstname", user.firstName);
        customer.addProperty("lastname", user.lastName);
        customer.addProperty("email", user.email);
        customer.addProperty("postal_code", user.onboarding.get("postalCode"));
        customer.addProperty("gender", user.onboarding.get("gender"));
        customer.addProperty("age", user.onboarding.get("age"));
        customer.addProperty("upngo_code", user.upngoCode);
        customer.addProperty("locale", user.locale);
        return customer;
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
     * A code of the table, in any case, registers the user with its business; any other code,
     * and "", leaves the user with no code and no business.
     */
    private static void registerCode(User user, String code) {
        String key = code == null ? "" : code.trim().toUpperCase(Locale.ROOT);
        user.businessName = EMPLOYER_CODES.get(key);
        user.upngoCode = user.businessName == null ? null : key;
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
                case "upngoCode": registerCode(user, text); break;
                default: break;
            }
        }
    }
}
