// Replacement server (stubs/): stands in for the badges, draws and prizes of api.backend.example/v3.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.server.ReplacementServers.body;
import static stubs.server.ReplacementServers.data;
import static stubs.server.ReplacementServers.json;

/**
 * Badges, draws and prizes per user, kept in memory. Each new user gets those of rewards.json and
 * its dashboard, achievements and rewards notifications; a date written "now-2d" (d, h or m) there
 * is counted from the moment the user is made. Answering a question and a Take 10 mission earn
 * their daily badges.
 */
class Rewards {

    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final Pattern RELATIVE = Pattern.compile("now([+-]\\d+)([dhm])");

    /** The daily badge each of these events earns, at most once a day. */
    private static final Map<String, String> EARNED_BY = Map.of(
            "AnswerQuestion", "answer_questions", "Take10", "take_ten");

    private final JsonObject seed;
    private final Map<Integer, JsonObject> byUser = new HashMap<>();
    /** How many of each user's events have been looked at. */
    private final Map<Integer, Integer> eventsSeen = new HashMap<>();

    Rewards(Backend backend) {
        seed = data("rewards.json").getAsJsonObject();
        backend.onNewUser(this::give);
        backend.onUser("GET", "/badges", (exchange, user, path) -> json(exchange, 200, badges(user)));
        backend.onUser("POST", "/badges", (exchange, user, path) -> {
            boolean read = JsonParser.parseString(body(exchange)).getAsJsonObject().get("readStatus").getAsBoolean();
            for (JsonElement badge : badges(user)) {
                if ("earned".equals(badge.getAsJsonObject().get("status").getAsString())) {
                    badge.getAsJsonObject().addProperty("readStatus", read);
                }
            }
            json(exchange, 200, new JsonObject());
        });
        backend.onUser("GET", "/draws", (exchange, user, path) -> json(exchange, 200, upcomingDraws(user)));
        backend.onUser("GET", "/prizes", (exchange, user, path) -> json(exchange, 200, prizes(user)));
    }

    /**
     * The user's badges as kept here, with those the user's new events earned, latest earned
     * first, then the unearned; tests may change them.
     */
    JsonArray badges(Backend.User user) {
        JsonArray badges = byUser.get(user.id).getAsJsonArray("badges");
        earnFromEvents(user, badges);
        List<JsonObject> sorted = sorted(badges, "earnDate", true);
        while (badges.size() > 0) {
            badges.remove(0);
        }
        sorted.forEach(badges::add);
        return badges;
    }

    /**
     * A new event earns its daily badge, unread, unless the badge was earned today (UTC): the
     * unearned badge of that type becomes earned, or an earned one gets a new copy.
     */
    private void earnFromEvents(Backend.User user, JsonArray badges) {
        String now = format(Instant.now());
        List<String> events = user.events;
        for (String event : events.subList(eventsSeen.getOrDefault(user.id, 0), events.size())) {
            JsonObject latest = null;
            for (JsonElement element : badges) {
                JsonObject badge = element.getAsJsonObject();
                if (badge.get("type").getAsString().equals(EARNED_BY.get(event)) && (latest == null
                        || badge.get("earnDate").getAsString().compareTo(latest.get("earnDate").getAsString()) > 0)) {
                    latest = badge;
                }
            }
            if (latest == null || latest.get("earnDate").getAsString().startsWith(now.substring(0, 10))) {
                continue;
            }
            JsonObject earned = latest;
            if ("earned".equals(latest.get("status").getAsString())) {
                earned = latest.deepCopy();
                earned.addProperty("id", latest.get("id").getAsString() + "-" + badges.size());
                badges.add(earned);
            }
            earned.addProperty("status", "earned");
            earned.addProperty("earnDate", now);
            earned.addProperty("readStatus", false);
        }
        eventsSeen.put(user.id, events.size());
    }

    /** The draws that have not ended, the next to end first. */
    private JsonArray upcomingDraws(Backend.User user) {
        String now = format(Instant.now());
        JsonArray draws = new JsonArray();
        sorted(byUser.get(user.id).getAsJsonArray("draws"), "endDate", false).stream()
                .filter(draw -> draw.get("endDate").getAsString().compareTo(now) > 0)
                .forEach(draws::add);
        return draws;
    }

    /** The prizes won, the latest first. */
    private JsonArray prizes(Backend.User user) {
        JsonArray prizes = new JsonArray();
        sorted(byUser.get(user.id).getAsJsonArray("prizes"), "winningDate", true).forEach(prizes::add);
        return prizes;
    }

    /** The objects ordered by a date field (all dates share one form, so text order is date order). */
    private static List<JsonObject> sorted(JsonArray array, String date, boolean latestFirst) {
        List<JsonObject> list = new ArrayList<>();
        array.forEach(element -> list.add(element.getAsJsonObject()));
        Comparator<JsonObject> order = Comparator.comparing(object -> object.get(date).getAsString());
        list.sort(latestFirst ? order.reversed() : order);
        return list;
    }

    private void give(Backend.User user) {
        JsonObject own = (JsonObject) resolveDates(seed.deepCopy(), Instant.now());
        byUser.put(user.id, own);
        for (Map.Entry<String, JsonElement> section : own.getAsJsonObject("notifications").entrySet()) {
            user.notifications.put(section.getKey(), section.getValue().getAsJsonObject());
        }
    }

    /** Replaces each "now+N(d|h|m)" string in the tree by that moment, as the app's dates are written. */
    private static JsonElement resolveDates(JsonElement element, Instant now) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                field.setValue(resolveDates(field.getValue(), now));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, resolveDates(array.get(i), now));
            }
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            Matcher relative = RELATIVE.matcher(element.getAsString());
            if (relative.matches()) {
                long amount = Long.parseLong(relative.group(1));
                Duration offset = switch (relative.group(2)) {
                    case "d" -> Duration.ofDays(amount);
                    case "h" -> Duration.ofHours(amount);
                    default -> Duration.ofMinutes(amount);
                };
                return new JsonPrimitive(format(now.plus(offset)));
            }
        }
        return element;
    }

    /** 2021-03-01T12:00:00.000Z, the form the app parses. */
    static String format(Instant instant) {
        return DATE.format(instant);
    }
}
