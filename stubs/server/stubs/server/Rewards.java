// Replacement server (stubs/): stands in for the badges, draws and prizes of api.backend.example/v3.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.server.ReplacementServers.body;
import static stubs.server.ReplacementServers.data;
import static stubs.server.ReplacementServers.json;

/**
 * Badges, draws and prizes, kept in memory. rewards.json is the catalogue: each badge type with
 * the days that must pass before it is earned again (0: only once), the draws, whose dates
 * ("now+3d") count in days from the server's start, and the notification banners each new
 * user gets. A user earns badges, unread, from what the app sends: the events, the onboarding
 * answers, the day's first load, teams joined or created, the team's challenges and the week's
 * active minutes against the goal (levels at 50 to 200 %, streaks of one, two and four weeks).
 * A draw's ballots are those of the badges earned from its start to its end, doubled while a
 * level's multiplier runs; once its end has passed, its winners are drawn by ballots and each gets
 * a prize with a code made for it. All dates are UTC.
 */
class Rewards {

    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final Pattern RELATIVE = Pattern.compile("now([+-]\\d+)d");

    /** The badge each of these events earns. */
    private static final Map<String, String> EARNED_BY = Map.of("AnswerQuestion", "answer_questions",
            "Take10", "take_ten", "PushNotification", "enable_push_notifications", "HealthData", "enable_health_data");
    /** The badge the third of these events in a day earns. */
    private static final Map<String, String> THIRD_OF_A_DAY = Map.of("ReadArticle", "view_articles", "WatchVideo", "view_videos");
    /** The levels, reached at 50, 100, 150 and 200 % of the week's goal. */
    private static final List<String> LEVELS = List.of("level_A", "level_B", "level_C", "level_D");
    /** The streaks, each earned when the goal is met as many weeks running as its type ends with. */
    private static final List<String> STREAKS = List.of("weekly1", "weekly2", "weekly4");

    /** A user's earned badges, in the order earned, prizes, and the times of the events counted per day. */
    private static class Account {
        final List<JsonObject> badges = new ArrayList<>();
        final List<JsonObject> prizes = new ArrayList<>();
        final Map<String, List<Instant>> sent = new HashMap<>();
    }

    private final Backend backend;
    /** The badge types of the catalogue, in its order. */
    private final List<JsonObject> types = new ArrayList<>();
    private final List<JsonObject> draws = new ArrayList<>();
    private final JsonObject notifications;
    /** The ids of the draws whose winners have been drawn. */
    private final Set<String> drawn = new HashSet<>();
    private final Map<Integer, Account> accounts = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Rewards(Backend backend) {
        this.backend = backend;
        JsonObject catalogue = data("rewards.json").getAsJsonObject();
        catalogue.getAsJsonArray("badges").forEach(type -> types.add(type.getAsJsonObject()));
        Instant start = Instant.now();
        for (JsonElement element : catalogue.getAsJsonArray("draws")) {
            JsonObject draw = element.getAsJsonObject();
            for (String key : List.of("startDate", "endDate")) {
                Matcher days = RELATIVE.matcher(draw.get(key).getAsString());
                if (days.matches()) {
                    draw.addProperty(key, format(start.plus(Duration.ofDays(Long.parseLong(days.group(1))))));
                }
            }
            draws.add(draw);
        }
        notifications = catalogue.getAsJsonObject("notifications");
        backend.onNewUser(this::give);
        backend.onUser("GET", "/badges", (exchange, user, path) -> json(exchange, 200, badges(user)));
        backend.onUser("POST", "/badges", (exchange, user, path) -> {
            boolean read = JsonParser.parseString(body(exchange)).getAsJsonObject().get("readStatus").getAsBoolean();
            accounts.get(user.id).badges.forEach(badge -> badge.addProperty("readStatus", read));
            json(exchange, 200, new JsonObject());
        });
        backend.onUser("GET", "/draws", (exchange, user, path) -> json(exchange, 200, upcomingDraws(user)));
        backend.onUser("GET", "/prizes", (exchange, user, path) -> {
            drawEndedDraws();
            JsonArray prizes = new JsonArray();
            sorted(accounts.get(user.id).prizes, "winningDate", true).forEach(prizes::add);
            json(exchange, 200, prizes);
        });
    }

    /**
     * Earns the badge of this type now, unread, unless it was earned too lately: a badge of N days
     * is earned again only N days on (weeks, from Monday, when N is a number of weeks; days
     * otherwise), one of 0 days only once.
     */
    void earn(Backend.User user, String type) {
        JsonObject template = types.stream().filter(candidate -> candidate.get("type").getAsString().equals(type))
                .findFirst().orElseThrow();
        Account account = accounts.get(user.id);
        Instant now = Instant.now();
        int days = template.get("everyDays").getAsInt();
        int unit = days > 0 && days % 7 == 0 ? 7 : 1;
        for (JsonObject badge : account.badges) {
            if (badge.get("type").getAsString().equals(type)
                    && (days == 0 || period(now, unit) - period(instant(badge.get("earnDate")), unit) < days / unit)) {
                return;
            }
        }
        JsonObject badge = template.deepCopy();
        badge.remove("everyDays");
        badge.addProperty("id", type + "-" + account.badges.size());
        badge.addProperty("status", "earned");
        badge.addProperty("readStatus", false);
        badge.addProperty("earnDate", format(now));
        if (LEVELS.contains(type)) {
            badge.addProperty("levelUpMultiplierExpiryDate", format(now.plus(Duration.ofDays(7))));
        }
        account.badges.add(badge);
    }

    /** An event the app sent: it earns its badge, or, for an article or video, the day's third does. */
    void event(Backend.User user, String eventType) {
        if (EARNED_BY.containsKey(eventType)) {
            earn(user, EARNED_BY.get(eventType));
        } else if (THIRD_OF_A_DAY.containsKey(eventType)) {
            accounts.get(user.id).sent.computeIfAbsent(eventType, key -> new ArrayList<>()).add(Instant.now());
            if (today(user, eventType) >= 3) {
                earn(user, THIRD_OF_A_DAY.get(eventType));
            }
        }
    }

    /** The user's health data changed: the levels and streaks this week's active minutes reach. */
    void health(Backend.User user) {
        int goal = Health.goal(user.onboarding.get("activityLevel"));
        if (goal == 0) {
            return;
        }
        int percent = weekMinutes(user, 0) * 100 / goal;
        for (int i = 0; i < LEVELS.size(); i++) {
            if (percent >= 50 * (i + 1)) {
                earn(user, LEVELS.get(i));
            }
        }
        int running = 0;
        while (running < 4 && weekMinutes(user, running) >= goal) {
            running++;
        }
        for (String streak : STREAKS) {
            if (running >= Integer.parseInt(streak.substring("weekly".length()))) {
                earn(user, streak);
            }
        }
    }

    /**
     * Each badge type: its earned badges, or one unearned if none, the latest earned first and the
     * unearned last. Articles and videos count today's; the streaks carry this week's progress.
     */
    private JsonArray badges(Backend.User user) {
        List<JsonObject> badges = new ArrayList<>();
        int goal = Health.goal(user.onboarding.get("activityLevel"));
        int minutes = weekMinutes(user, 0);
        for (JsonObject template : types) {
            String type = template.get("type").getAsString();
            List<JsonObject> earned = accounts.get(user.id).badges.stream()
                    .filter(badge -> badge.get("type").getAsString().equals(type)).toList();
            if (earned.isEmpty()) {
                JsonObject unearned = template.deepCopy();
                unearned.remove("everyDays");
                unearned.addProperty("id", type);
                unearned.addProperty("status", "unearned");
                unearned.addProperty("readStatus", true);
                unearned.addProperty("earnDate", "");
                earned = List.of(unearned);
            }
            String event = THIRD_OF_A_DAY.entrySet().stream().filter(entry -> entry.getValue().equals(type))
                    .map(Map.Entry::getKey).findFirst().orElse(null);
            for (JsonObject badge : earned) {
                badge.addProperty("count", event == null ? 0 : Math.min(3, today(user, event)));
                boolean streak = STREAKS.contains(type) && goal > 0;
                badge.addProperty("progressMin", streak ? Math.max(0, goal - minutes) : 0);
                badge.addProperty("progressPercentage", streak ? Math.min(100, minutes * 100 / goal) : 0);
                badges.add(badge);
            }
        }
        JsonArray sorted = new JsonArray();
        sorted(badges, "earnDate", true).forEach(sorted::add);
        return sorted;
    }

    /** The draws that have not ended, the next to end first, with the user's ballots in each. */
    private JsonArray upcomingDraws(Backend.User user) {
        drawEndedDraws();
        String now = format(Instant.now());
        JsonArray upcoming = new JsonArray();
        for (JsonObject draw : sorted(draws, "endDate", false)) {
            if (draw.get("endDate").getAsString().compareTo(now) > 0) {
                JsonObject own = draw.deepCopy();
                own.addProperty("ballots", ballots(user.id, draw));
                upcoming.add(own);
            }
        }
        return upcoming;
    }

    /**
     * The ballots of the user's badges earned from the draw's start to its end, each doubled when
     * earned while a level's multiplier ran.
     */
    private int ballots(int userId, JsonObject draw) {
        List<JsonObject> badges = accounts.get(userId).badges;
        int ballots = 0;
        for (JsonObject badge : badges) {
            String earned = badge.get("earnDate").getAsString();
            if (earned.compareTo(draw.get("startDate").getAsString()) >= 0
                    && earned.compareTo(draw.get("endDate").getAsString()) < 0) {
                boolean doubled = badges.stream().anyMatch(level -> LEVELS.contains(level.get("type").getAsString())
                        && level.get("earnDate").getAsString().compareTo(earned) <= 0
                        && level.get("levelUpMultiplierExpiryDate").getAsString().compareTo(earned) > 0);
                ballots += badge.get("ballots").getAsInt() * (doubled ? 2 : 1);
            }
        }
        return ballots;
    }

    /**
     * Once a draw's end has passed, draws its winners (up to its count) among the users with
     * ballots in it, each user's chance as their ballots; each winner gets a prize of it.
     */
    private void drawEndedDraws() {
        String now = format(Instant.now());
        for (JsonObject draw : draws) {
            if (draw.get("endDate").getAsString().compareTo(now) > 0 || !drawn.add(draw.get("id").getAsString())) {
                continue;
            }
            Map<Integer, Integer> entries = new LinkedHashMap<>();
            accounts.keySet().forEach(id -> entries.put(id, ballots(id, draw)));
            entries.values().removeIf(ballots -> ballots == 0);
            for (int i = 0; i < draw.get("winners").getAsInt() && !entries.isEmpty(); i++) {
                int pick = random.nextInt(entries.values().stream().mapToInt(Integer::intValue).sum());
                for (Map.Entry<Integer, Integer> entry : entries.entrySet()) {
                    pick -= entry.getValue();
                    if (pick < 0) {
                        accounts.get(entry.getKey()).prizes.add(prize(draw));
                        entries.remove(entry.getKey());
                        break;
                    }
                }
            }
        }
    }

    private JsonObject prize(JsonObject draw) {
        JsonObject prize = new JsonObject();
        prize.addProperty("id", UUID.randomUUID().toString());
        prize.add("winningDate", draw.get("endDate"));
        prize.add("title", draw.get("prizeTitle"));
        prize.add("drawTitle", draw.get("title"));
        prize.add("drawType", draw.get("type"));
        prize.add("redemptionDetails", draw.get("redemptionDetails"));
        prize.addProperty("redemptionCode", String.format("%04d", random.nextInt(10_000)));
        StringBuilder serial = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            serial.append(i == 0 ? "" : " ").append(String.format("%04d", random.nextInt(10_000)));
        }
        prize.addProperty("redemptionSerial", serial.toString());
        return prize;
    }

    /**
     * Moves every date kept n days back, as when n days have passed: the draws', and the users'
     * badges, prizes and counted events.
     */
    void daysPass(int days) {
        draws.forEach(draw -> shift(draw, days, "startDate", "endDate"));
        for (Account account : accounts.values()) {
            account.badges.forEach(badge -> shift(badge, days, "earnDate", "levelUpMultiplierExpiryDate"));
            account.prizes.forEach(prize -> shift(prize, days, "winningDate"));
            account.sent.values().forEach(times -> times.replaceAll(time -> time.minus(Duration.ofDays(days))));
        }
    }

    private static void shift(JsonObject object, int days, String... keys) {
        for (String key : keys) {
            if (object.has(key)) {
                object.addProperty(key, format(instant(object.get(key)).minus(Duration.ofDays(days))));
            }
        }
    }

    /** How many of these events the user sent today. */
    private int today(Backend.User user, String eventType) {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        return (int) accounts.get(user.id).sent.getOrDefault(eventType, List.of()).stream()
                .filter(time -> time.atOffset(ZoneOffset.UTC).toLocalDate().equals(today)).count();
    }

    /** The user's active minutes in the week weeksBack weeks before this one (from Monday). */
    private int weekMinutes(Backend.User user, int weeksBack) {
        LocalDate monday = LocalDate.now(ZoneOffset.UTC).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                .minusWeeks(weeksBack);
        return backend.health.totals(user.id, monday.atStartOfDay().toInstant(ZoneOffset.UTC),
                monday.plusWeeks(1).atStartOfDay().toInstant(ZoneOffset.UTC)).activeMinutes();
    }

    /** The number of the day, or of the week from Monday when the unit is 7, of the moment. */
    private static long period(Instant instant, int unit) {
        return Math.floorDiv(instant.atOffset(ZoneOffset.UTC).toLocalDate().toEpochDay() - 4, unit);
    }

    /** The objects ordered by a date field (all dates share one form, so text order is date order). */
    private static List<JsonObject> sorted(List<JsonObject> list, String date, boolean latestFirst) {
        List<JsonObject> sorted = new ArrayList<>(list);
        Comparator<JsonObject> order = Comparator.comparing(object -> object.get(date).getAsString());
        sorted.sort(latestFirst ? order.reversed() : order);
        return sorted;
    }

    private void give(Backend.User user) {
        accounts.put(user.id, new Account());
        for (Map.Entry<String, JsonElement> section : notifications.entrySet()) {
            user.notifications.put(section.getKey(), section.getValue().getAsJsonObject());
        }
    }

    private static Instant instant(JsonElement date) {
        return Instant.from(DATE.parse(date.getAsString()));
    }

    /** 2021-03-01T12:00:00.000Z, the form the app parses. */
    static String format(Instant instant) {
        return DATE.format(instant);
    }
}
