// Replacement server (stubs/): stands in for the challenges, groups and app logs of api.backend.example/v3, the backend API.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static stubs.server.ReplacementServers.body;
import static stubs.server.ReplacementServers.data;
import static stubs.server.ReplacementServers.error;
import static stubs.server.ReplacementServers.first;
import static stubs.server.ReplacementServers.json;
import static stubs.server.ReplacementServers.query;
import static stubs.server.ReplacementServers.send;

/**
 * Challenges and teams of the backend: the challenge definitions of challenges.json, teams with
 * their members, invite codes and group challenges, kept in memory, and the app's log messages, which it prints.
 * Every team takes part in each co-operative challenge while it runs; {@link TeamChallenges}
 * keeps the teams' other challenges and the progress of all of them.
 */
class Teams {

    /** Members a team can have. */
    static final int MAX_GROUP_SIZE = 8;
    /** The challenge dates as the app reads them. */
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'+00:00'");
    private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    static class Member {
        final String id = UUID.randomUUID().toString();
        final int userId;
        final String role;
        final String joinedOn = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();

        Member(int userId, String role) {
            this.userId = userId;
            this.role = role;
        }
    }

    static class Group {
        final String id = UUID.randomUUID().toString();
        final String name;
        final String inviteId = UUID.randomUUID().toString();
        final String inviteCode;
        final int createdBy;
        final List<Member> members = new ArrayList<>();
        /** GroupChallenges entries, as sent: the team's totals, milestones and leaderboards. */
        final List<JsonObject> challenges = new ArrayList<>();
        /** Everyone who has been a member: what they did while in a challenge still counts. */
        final Set<Integer> contributors = new LinkedHashSet<>();

        Group(String name, String inviteCode, int createdBy) {
            this.name = name;
            this.inviteCode = inviteCode;
            this.createdBy = createdBy;
        }
    }

    private final Backend backend;
    /** The definitions as in the data file, with their dates set from today. */
    final List<JsonObject> definitions = new ArrayList<>();
    final List<Group> groups = new ArrayList<>();
    final TeamChallenges challenges;
    private final SecureRandom random = new SecureRandom();

    Teams(Backend backend) {
        this.backend = backend;
        challenges = new TeamChallenges(backend, this);
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        for (JsonElement element : data("challenges.json").getAsJsonObject().getAsJsonArray("challenges")) {
            JsonObject definition = element.getAsJsonObject();
            if (definition.has("launch_days")) {
                LocalDate launch = today.plusDays(definition.get("launch_days").getAsInt());
                definition.addProperty("launch_at", DATE.format(launch.atStartOfDay()));
                definition.addProperty("end_at",
                        DATE.format(launch.plusDays(definition.get("duration_days").getAsInt()).atStartOfDay()));
            } else {
                definition.add("launch_at", null);
                definition.add("end_at", null);
            }
            definitions.add(definition);
        }

        backend.on("GET", "challenges/all/challenges", (exchange, path) -> {
            String lang = lang(exchange);
            JsonArray objects = new JsonArray();
            definitions.forEach(definition -> objects.add(localized(definition, lang)));
            JsonObject all = new JsonObject();
            all.add("objects", objects);
            json(exchange, 200, all);
        });
        backend.on("GET", "challenges/([^/]+)", (exchange, path) -> {
            JsonObject definition = definition(path.group(1));
            if (definition == null) {
                error(exchange, 404, "no such challenge");
            } else {
                json(exchange, 200, localized(definition, lang(exchange)));
            }
        });
        backend.on("GET", "groups/all/groups", (exchange, path) -> {
            String id = first(query(exchange), "app_user_id");
            Group group = id == null ? null : groupOf(Integer.parseInt(id));
            if (group == null) {
                send(exchange, 204, "application/json; charset=utf-8", "");
            } else {
                json(exchange, 200, group(group));
            }
        });
        backend.on("POST", "groups/all/groups", (exchange, path) -> {
            JsonObject request = JsonParser.parseString(body(exchange)).getAsJsonObject();
            Backend.User user = backend.user(request.get("app_user_id").getAsInt());
            if (user == null) {
                error(exchange, 404, "no such user");
                return;
            }
            leave(user.id);
            Group group = new Group(request.get("name").getAsString(), newInviteCode(), user.id);
            group.members.add(new Member(user.id, "admin"));
            groups.add(group);
            backend.rewards.earn(user, "create_group");
            json(exchange, 200, group(group));
        });
        backend.on("POST", "groups/members", (exchange, path) -> {
            JsonObject request = JsonParser.parseString(body(exchange)).getAsJsonObject();
            Backend.User user = backend.user(request.get("app_user_id").getAsInt());
            String code = request.get("invite_code").getAsString().trim();
            Group group = groups.stream().filter(candidate -> candidate.inviteCode.equalsIgnoreCase(code))
                    .findFirst().orElse(null);
            if (user == null) {
                error(exchange, 404, "no such user");
            } else if (group == null) {
                error(exchange, 400, "no team has this code");
            } else if (group.members.stream().anyMatch(member -> member.userId == user.id)) {
                json(exchange, 200, group(group));
            } else if (group.members.size() >= MAX_GROUP_SIZE) {
                error(exchange, 412, "the team is full");
            } else {
                leave(user.id);
                group.members.add(new Member(user.id, "member"));
                backend.rewards.earn(user, "join_group");
                json(exchange, 200, group(group));
            }
        });
        backend.on("DELETE", "groups/members/([^/]*)", (exchange, path) -> {
            for (Group group : groups) {
                Member member = group.members.stream().filter(candidate -> candidate.id.equals(path.group(1)))
                        .findFirst().orElse(null);
                if (member != null) {
                    leave(member.userId);
                    json(exchange, 200, new JsonObject());
                    return;
                }
            }
            error(exchange, 404, "no such member");
        });
        backend.on("POST", "mobile-log/app/logs", (exchange, path) -> {
            System.out.println("Backend: app log " + body(exchange));
            json(exchange, 200, new JsonObject());
        });
    }

    /** The team this user is a member of, or null. */
    Group groupOf(int userId) {
        return groups.stream().filter(group -> group.members.stream().anyMatch(member -> member.userId == userId))
                .findFirst().orElse(null);
    }

    /** The definition with this id, as in the data file (both languages), or null. */
    JsonObject definition(String id) {
        return definitions.stream().filter(definition -> definition.get("id").getAsString().equals(id))
                .findFirst().orElse(null);
    }

    /**
     * A GroupChallenges entry for the team's part in a challenge running from launch to end:
     * totals at zero, the first milestone current, an achievement per milestone and empty
     * leaderboards.
     */
    static JsonObject groupChallenge(JsonObject definition, String launchAt, String endAt, JsonObject createdBy) {
        String now = DATE.format(Instant.now().atOffset(ZoneOffset.UTC).toLocalDateTime());
        JsonObject entry = new JsonObject();
        entry.addProperty("id", UUID.randomUUID().toString());
        entry.addProperty("steps", 0);
        entry.addProperty("active_minutes", 0);
        entry.addProperty("move_minutes", 0);
        entry.addProperty("sync_pending", false);
        entry.add("challenge_id", definition.get("id"));
        entry.add("challenge_type", definition.get("challenge_type"));
        entry.add("challenge_category", definition.get("challenge_category"));
        entry.add("challenge_cadence", definition.get("challenge_cadence"));
        entry.addProperty("challenge__launch_at", launchAt);
        entry.addProperty("challenge__end_at", endAt);
        entry.add("challenge__target_value", definition.get("target_value"));
        entry.add("challenge__max_group_size", definition.get("max_group_size"));
        entry.add("challenge__created_by", createdBy);
        entry.addProperty("challenge__created_at", now);
        JsonArray achievements = new JsonArray();
        if (definition.has("milestones")) {
            for (JsonElement element : definition.getAsJsonArray("milestones")) {
                JsonObject milestone = milestone(element.getAsJsonObject());
                if (achievements.isEmpty()) {
                    entry.add("current_milestone", milestone.deepCopy());
                }
                JsonObject achievement = new JsonObject();
                achievement.addProperty("id", UUID.randomUUID().toString());
                achievement.addProperty("status", achievements.isEmpty() ? "active" : "locked");
                achievement.addProperty("progress", 0);
                achievement.add("earned_at", null);
                achievement.addProperty("created_at", now);
                achievement.addProperty("updated_at", now);
                achievement.add("milestone", milestone);
                achievements.add(achievement);
            }
        }
        entry.add("achievements", achievements);
        entry.add("leaderboard", new JsonArray());
        entry.add("cumulative_leaderboard", new JsonArray());
        return entry;
    }

    /** A milestone as a group challenge carries it: its place and progress; the app adds the copy. */
    private static JsonObject milestone(JsonObject definition) {
        JsonObject milestone = new JsonObject();
        for (String key : new String[] {"id", "milestone_type", "milestone_begins_at", "milestone_ends_at", "sequence_number"}) {
            milestone.add(key, definition.get(key));
        }
        milestone.addProperty("progress", 0);
        return milestone;
    }

    /** Enters the team in every co-operative challenge running now that it is not in yet. */
    private void joinRunningCooperativeChallenges(Group group) {
        String now = DATE.format(Instant.now().atOffset(ZoneOffset.UTC).toLocalDateTime());
        for (JsonObject definition : definitions) {
            if ("co-operative".equals(definition.get("challenge_category").getAsString())
                    && !"anytime".equals(definition.get("challenge_cadence").getAsString())
                    && definition.get("launch_at").getAsString().compareTo(now) <= 0
                    && definition.get("end_at").getAsString().compareTo(now) > 0
                    && group.challenges.stream().noneMatch(entry -> entry.get("challenge_id").equals(definition.get("id")))) {
                group.challenges.add(groupChallenge(definition, definition.get("launch_at").getAsString(),
                        definition.get("end_at").getAsString(), null));
            }
        }
    }

    /** Takes the user out of their team, if any; a team left empty is gone. */
    private void leave(int userId) {
        Group group = groupOf(userId);
        if (group != null) {
            group.members.removeIf(member -> member.userId == userId);
            if (group.members.isEmpty()) {
                groups.remove(group);
            }
        }
    }

    private String newInviteCode() {
        while (true) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                code.append(CODE_LETTERS.charAt(random.nextInt(CODE_LETTERS.length())));
            }
            if (groups.stream().noneMatch(group -> group.inviteCode.contentEquals(code))) {
                return code.toString();
            }
        }
    }

    /** The team with this id, or null. */
    Group group(String id) {
        return groups.stream().filter(group -> group.id.equals(id)).findFirst().orElse(null);
    }

    /** The team as GroupModelWithChallengeArray, its challenges brought up to date. */
    private JsonObject group(Group group) {
        joinRunningCooperativeChallenges(group);
        challenges.update(group);
        JsonObject json = new JsonObject();
        json.addProperty("id", group.id);
        json.addProperty("name", group.name);
        JsonArray challenges = new JsonArray();
        group.challenges.forEach(challenges::add);
        json.add("group_challenges", challenges);
        JsonArray members = new JsonArray();
        for (Member member : group.members) {
            Backend.User user = backend.user(member.userId);
            JsonObject entry = new JsonObject();
            entry.addProperty("id", member.id);
            entry.addProperty("group_role", member.role);
            entry.addProperty("joined_on", member.joinedOn);
            entry.addProperty("updated_at", member.joinedOn);
            entry.addProperty("customer_id", user.customerId);
            entry.addProperty("firstname", user.firstName);
            entry.addProperty("lastname", user.lastName);
            members.add(entry);
        }
        json.add("group_members", members);
        JsonObject invite = new JsonObject();
        invite.addProperty("id", group.inviteId);
        invite.addProperty("created_by", backend.user(group.createdBy).customerId);
        invite.addProperty("invite_code", group.inviteCode);
        invite.addProperty("invite_type", "team");
        invite.addProperty("status", "active");
        invite.add("valid_until", null);
        JsonArray invites = new JsonArray();
        invites.add(invite);
        json.add("group_invites", invites);
        json.addProperty("max_group_size", MAX_GROUP_SIZE);
        return json;
    }

    private static String lang(HttpExchange exchange) {
        return "fr".equals(first(query(exchange), "lang")) ? "fr" : "en";
    }

    /**
     * The definition in one language: each {en, fr} value becomes the text of that language, and
     * the data file's date settings are left out.
     */
    private static JsonObject localized(JsonObject definition, String lang) {
        JsonObject copy = localize(definition, lang).getAsJsonObject();
        copy.remove("launch_days");
        copy.remove("duration_days");
        return copy;
    }

    private static JsonElement localize(JsonElement element, String lang) {
        if (element.isJsonArray()) {
            JsonArray array = new JsonArray();
            element.getAsJsonArray().forEach(item -> array.add(localize(item, lang)));
            return array;
        }
        if (!element.isJsonObject()) {
            return element;
        }
        JsonObject object = element.getAsJsonObject();
        if (object.size() == 2 && object.has("en") && object.has("fr")) {
            return object.get(lang);
        }
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            result.add(entry.getKey(), localize(entry.getValue(), lang));
        }
        return result;
    }
}
