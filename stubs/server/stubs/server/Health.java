// Replacement server (stubs/): stands in for api-gateway.example/v3, the health upload, and for the active minutes of api.backend.example/v3.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import static stubs.server.ReplacementServers.error;
import static stubs.server.ReplacementServers.json;

/**
 * Health data of each user. The app posts the gzip JSON of its HealthData (steps, move minutes,
 * heart points, workouts) to api-gateway.example/v3/users/{id}/health/dataFile; a sample sent
 * again (same type and times) replaces the one kept. users/{id}/health/activeMinutes folds the
 * samples into the days of the last four weeks, newest week first, in the zone of the caller's
 * User-Timezone header (minutes east of UTC). Active minutes are the minutes of each workout, in
 * full, and those of heart points that no workout covers, so a workout and the heart points it
 * earned count once.
 */
class Health {

    private static final Pattern UPLOAD = Pattern.compile("/v3/users/(\\d+)/health/dataFile");
    private static final int WEEKS = 4;

    /** A sample's time range and its amount (steps, minutes or points). */
    private record Sample(Instant start, Instant end, int quantity) {
    }

    /** Step, move-minute, heart-point and workout samples of one user, each kept by type and time range. */
    private static class Samples {
        final Map<String, Sample> steps = new LinkedHashMap<>();
        final Map<String, Sample> moveMinutes = new LinkedHashMap<>();
        final Map<String, Sample> heartPoints = new LinkedHashMap<>();
        final Map<String, Sample> workouts = new LinkedHashMap<>();
    }

    /** A user's amounts over a time range. */
    record Totals(int steps, int moveMinutes, int activeMinutes) {
    }

    private final Backend backend;
    private final Map<Integer, Samples> samples = new HashMap<>();

    Health(Backend backend) {
        this.backend = backend;
        backend.onUser("GET", "/health/activeMinutes", (exchange, user, path) ->
                json(exchange, 200, weeks(user, Instant.now(), offset(exchange))));
    }

    /** api-gateway.example: the upload, from the user it is for. */
    void handleUpload(HttpExchange exchange, String path) throws IOException {
        Matcher match = UPLOAD.matcher(path);
        if (!exchange.getRequestMethod().equals("POST") || !match.matches()) {
            error(exchange, 404, "not found");
            return;
        }
        Backend.User user = backend.user(Integer.parseInt(match.group(1)));
        if (user == null) {
            error(exchange, 404, "no such user");
            return;
        }
        if (backend.userByToken(exchange.getRequestHeaders().getFirst("Authorization")) != user) {
            error(exchange, 401, "the ID token is missing or is not this user's");
            return;
        }
        String body;
        try (InputStream in = new GZIPInputStream(exchange.getRequestBody())) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            error(exchange, 400, "the body is not gzip");
            return;
        }
        add(user.id, JsonParser.parseString(body).getAsJsonObject());
        backend.rewards.health(user);
        json(exchange, 200, new JsonObject());
    }

    /**
     * The user's steps and move minutes of the samples starting in [from, to), and the active
     * minutes within it.
     */
    Totals totals(int userId, Instant from, Instant to) {
        Samples kept = samples.getOrDefault(userId, new Samples());
        Predicate<Instant> inRange = time -> !time.isBefore(from) && time.isBefore(to);
        long activeSeconds = 0;
        for (Sample workout : kept.workouts.values()) {
            activeSeconds += seconds(workout.start(), workout.end(), from, to);
        }
        List<Instant[]> covered = joined(kept.workouts);
        for (Instant[] points : joined(kept.heartPoints)) {
            activeSeconds += seconds(points[0], points[1], from, to);
            for (Instant[] workout : covered) {
                Instant start = points[0].isAfter(workout[0]) ? points[0] : workout[0];
                Instant end = points[1].isBefore(workout[1]) ? points[1] : workout[1];
                activeSeconds -= seconds(start, end, from, to);
            }
        }
        return new Totals(sum(kept.steps, inRange), sum(kept.moveMinutes, inRange), (int) Math.round(activeSeconds / 60.0));
    }

    private void add(int userId, JsonObject data) {
        Samples kept = samples.computeIfAbsent(userId, id -> new Samples());
        for (JsonObject step : list(data, "steps")) {
            put(kept.steps, "", step, step.get("quantity").getAsInt());
        }
        for (JsonObject move : list(data, "moveMinutes")) {
            put(kept.moveMinutes, "", move, move.get("quantity").getAsInt());
        }
        for (JsonObject points : list(data, "heartPoints")) {
            if (points.get("heartPoints").getAsInt() > 0) {
                put(kept.heartPoints, "", points, 0);
            }
        }
        for (JsonObject workout : list(data, "workouts")) {
            put(kept.workouts, workout.get("workoutType").getAsString(), workout, 0);
        }
    }

    private static void put(Map<String, Sample> kept, String type, JsonObject sample, int quantity) {
        String start = sample.get("startDate").getAsString();
        String end = sample.get("endDate").getAsString();
        kept.put(type + " " + start + " " + end, new Sample(Instant.parse(start), Instant.parse(end), quantity));
    }

    private static List<JsonObject> list(JsonObject data, String name) {
        List<JsonObject> list = new ArrayList<>();
        JsonElement items = data.get(name);
        if (items != null && !items.isJsonNull()) {
            items.getAsJsonArray().forEach(item -> list.add(item.getAsJsonObject()));
        }
        return list;
    }

    private static int sum(Map<String, Sample> kept, Predicate<Instant> inRange) {
        return kept.values().stream().filter(sample -> inRange.test(sample.start())).mapToInt(Sample::quantity).sum();
    }

    /** The seconds of [start, end) within [from, to). */
    private static long seconds(Instant start, Instant end, Instant from, Instant to) {
        return Math.max(0, (end.isAfter(to) ? to : end).getEpochSecond() - (start.isBefore(from) ? from : start).getEpochSecond());
    }

    /** The time ranges the samples cover, overlapping ones joined into one. */
    private static List<Instant[]> joined(Map<String, Sample> kept) {
        List<Sample> byStart = new ArrayList<>(kept.values());
        byStart.sort(Comparator.comparing(Sample::start));
        List<Instant[]> spans = new ArrayList<>();
        for (Sample sample : byStart) {
            Instant[] last = spans.isEmpty() ? null : spans.get(spans.size() - 1);
            if (last != null && !sample.start().isAfter(last[1])) {
                last[1] = sample.end().isAfter(last[1]) ? sample.end() : last[1];
            } else {
                spans.add(new Instant[] {sample.start(), sample.end()});
            }
        }
        return spans;
    }

    /**
     * The weeks from Monday three weeks back to this week, newest first, each with a daily entry
     * for every day up to today. The goal is the weekly goal of the user's activity level.
     */
    private JsonArray weeks(Backend.User user, Instant now, ZoneOffset zone) {
        LocalDate today = now.atOffset(zone).toLocalDate();
        LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        JsonArray weeks = new JsonArray();
        for (int back = 0; back < WEEKS; back++) {
            LocalDate weekStart = monday.minusWeeks(back);
            JsonArray dailies = new JsonArray();
            int weekActive = 0;
            for (LocalDate day = weekStart; day.isBefore(weekStart.plusDays(7)) && !day.isAfter(today); day = day.plusDays(1)) {
                Totals totals = totals(user.id, day.atStartOfDay().toInstant(zone), day.plusDays(1).atStartOfDay().toInstant(zone));
                JsonObject daily = new JsonObject();
                daily.addProperty("calendarDate", day.toString());
                daily.addProperty("steps", totals.steps());
                daily.addProperty("moveMinutes", totals.moveMinutes());
                daily.addProperty("activeMinutes", totals.activeMinutes());
                dailies.add(daily);
                weekActive += totals.activeMinutes();
            }
            JsonObject week = new JsonObject();
            week.addProperty("weekDate", weekStart.toString());
            week.addProperty("activeMinutes", weekActive);
            week.addProperty("goalMinutes", goal(user.onboarding.get("activityLevel")));
            week.add("dailies", dailies);
            weeks.add(week);
        }
        return weeks;
    }

    /** Levels 1-16 of the onboarding scale, two levels to each 50 minutes; 0 without a level. */
    static int goal(String activityLevel) {
        int level;
        try {
            level = Integer.parseInt(activityLevel);
        } catch (NumberFormatException e) {
            return 0;
        }
        return level >= 1 && level <= 16 ? (level + 1) / 2 * 50 : 0;
    }

    private static ZoneOffset offset(HttpExchange exchange) {
        String minutes = exchange.getRequestHeaders().getFirst("User-Timezone");
        try {
            return ZoneOffset.ofTotalSeconds(Integer.parseInt(minutes.trim()) * 60);
        } catch (RuntimeException e) {
            return ZoneOffset.UTC;
        }
    }
}
