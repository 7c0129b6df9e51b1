// Replacement server (stubs/): stands in for the group challenges of api.backend.example/v3, the backend API.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubs.server.ReplacementServers.body;
import static stubs.server.ReplacementServers.error;
import static stubs.server.ReplacementServers.json;
import static stubs.server.Teams.DATE;

/**
 * The teams' challenges. POST groups/challenges enters a team in a challenge from its definition,
 * from the launch the team picked for the definition's duration_days; DELETE groups/challenge/{id}
 * takes the entry out. Whenever a team is read, each of its challenges is worked out from the
 * health samples its members, present and former, uploaded between launch and end: the team's
 * steps, move and active minutes, the milestones reached and the one in progress, and each
 * member's score in the challenge's unit on the leaderboards, highest first.
 */
class TeamChallenges {

    private final Backend backend;
    private final Teams teams;

    TeamChallenges(Backend backend, Teams teams) {
        this.backend = backend;
        this.teams = teams;
        backend.on("POST", "groups/challenges", (exchange, path) -> {
            JsonObject request = JsonParser.parseString(body(exchange)).getAsJsonObject();
            Teams.Group group = teams.group(request.get("group").getAsString());
            JsonObject definition = teams.definition(request.get("challenge").getAsString());
            Backend.User user = backend.user(request.get("app_user_id").getAsInt());
            if (group == null || definition == null || user == null) {
                error(exchange, 404, "no such team, challenge or user");
                return;
            }
            LocalDateTime launch = LocalDateTime.parse(request.get("launch_at").getAsString().substring(0, 19));
            JsonObject createdBy = new JsonObject();
            createdBy.addProperty("customer_id", user.customerId);
            createdBy.addProperty("firstname", user.firstName);
            createdBy.addProperty("lastname", user.lastName);
            JsonObject entry = Teams.groupChallenge(definition, DATE.format(launch),
                    DATE.format(launch.plusDays(definition.get("duration_days").getAsInt())), createdBy);
            group.challenges.add(entry);
            update(group);
            json(exchange, 201, entry);
        });
        backend.on("DELETE", "groups/challenge/([^/]+)", (exchange, path) -> {
            for (Teams.Group group : teams.groups) {
                if (group.challenges.removeIf(entry -> entry.get("id").getAsString().equals(path.group(1)))) {
                    json(exchange, 200, new JsonObject());
                    return;
                }
            }
            error(exchange, 404, "no such team challenge");
        });
    }

    /**
     * Works out the team's totals, milestones and leaderboards of each of its challenges. Its
     * members earn the co-operative challenge's badge when the team reaches the trek's end, its
     * target, and the team challenge's badge once another challenge has ended.
     */
    void update(Teams.Group group) {
        group.members.forEach(member -> group.contributors.add(member.userId));
        for (JsonObject entry : group.challenges) {
            String type = entry.get("challenge_type").getAsString();
            Instant launch = instant(entry.get("challenge__launch_at").getAsString());
            Instant end = instant(entry.get("challenge__end_at").getAsString());
            int steps = 0;
            int moveMinutes = 0;
            int activeMinutes = 0;
            List<JsonObject> scores = new ArrayList<>();
            for (int userId : group.contributors) {
                Health.Totals totals = backend.health.totals(userId, launch, end);
                steps += totals.steps();
                moveMinutes += totals.moveMinutes();
                activeMinutes += totals.activeMinutes();
                Backend.User user = backend.user(userId);
                JsonObject score = new JsonObject();
                score.addProperty("customer_id", user.customerId);
                score.addProperty("firstname", user.firstName);
                score.addProperty("lastname", user.lastName);
                score.addProperty("score", score(type, totals));
                scores.add(score);
            }
            scores.sort(Comparator.comparingInt((JsonObject score) -> score.get("score").getAsInt()).reversed());
            JsonArray leaderboard = new JsonArray();
            scores.forEach(leaderboard::add);
            entry.addProperty("steps", steps);
            entry.addProperty("move_minutes", moveMinutes);
            entry.addProperty("active_minutes", activeMinutes);
            entry.add("leaderboard", leaderboard);
            entry.add("cumulative_leaderboard", leaderboard.deepCopy());
            int total = score(type, new Health.Totals(steps, moveMinutes, activeMinutes));
            reach(entry, total);
            String badge = "co-operative".equals(entry.get("challenge_category").getAsString())
                    ? total >= entry.get("challenge__target_value").getAsInt() ? "true_north_challenge_badge" : null
                    : end.isBefore(Instant.now()) ? "fall2020_challenge_badge" : null;
            if (badge != null) {
                group.members.forEach(member -> backend.rewards.earn(backend.user(member.userId), badge));
            }
        }
    }

    /**
     * Sets each milestone's progress and status for the team's total, in sequence order: those
     * whose end it has reached are completed (earned when first seen so), the first one not
     * reached is active and current, the rest locked. With all reached, the last is current.
     */
    static void reach(JsonObject entry, int total) {
        String now = DATE.format(LocalDateTime.now(ZoneOffset.UTC));
        JsonObject current = null;
        JsonObject last = null;
        for (JsonElement element : entry.getAsJsonArray("achievements")) {
            JsonObject achievement = element.getAsJsonObject();
            JsonObject milestone = achievement.getAsJsonObject("milestone");
            int begins = milestone.get("milestone_begins_at").getAsInt();
            int ends = milestone.get("milestone_ends_at").getAsInt();
            int progress = Math.max(0, Math.min(total, ends) - begins);
            boolean completed = total >= ends;
            achievement.addProperty("progress", progress);
            milestone.addProperty("progress", progress);
            if (!completed) {
                achievement.add("earned_at", JsonNull.INSTANCE);
            } else if (achievement.get("earned_at").isJsonNull()) {
                achievement.addProperty("earned_at", now);
                achievement.addProperty("updated_at", now);
            }
            achievement.addProperty("status", completed ? "completed" : current == null ? "active" : "locked");
            if (!completed && current == null) {
                current = milestone;
            }
            last = milestone;
        }
        current = current == null ? last : current;
        entry.add("current_milestone", current == null ? JsonNull.INSTANCE : current.deepCopy());
    }

    /** What counts in a challenge of this type: steps, active minutes or move minutes. */
    static int score(String type, Health.Totals totals) {
        switch (type) {
            case "steps": return totals.steps();
            case "active_minutes": return totals.activeMinutes();
            default: return totals.moveMinutes();
        }
    }

    /**
     * Moves every challenge date kept n days back, as when n days have passed: the definitions'
     * and the teams' challenges'. Uploaded samples keep their times.
     */
    void daysPass(int days) {
        for (JsonObject definition : teams.definitions) {
            shift(definition, days, "launch_at", "end_at");
        }
        for (Teams.Group group : teams.groups) {
            for (JsonObject entry : group.challenges) {
                shift(entry, days, "challenge__launch_at", "challenge__end_at", "challenge__created_at");
                entry.getAsJsonArray("achievements").forEach(achievement ->
                        shift(achievement.getAsJsonObject(), days, "earned_at", "created_at", "updated_at"));
            }
        }
    }

    private static void shift(JsonObject object, int days, String... keys) {
        for (String key : keys) {
            JsonElement date = object.get(key);
            if (date != null && !date.isJsonNull()) {
                object.addProperty(key, DATE.format(LocalDateTime.parse(date.getAsString().substring(0, 19)).minusDays(days)));
            }
        }
    }

    private static Instant instant(String date) {
        return LocalDateTime.parse(date.substring(0, 19)).toInstant(ZoneOffset.UTC);
    }
}
