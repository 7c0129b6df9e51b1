// Replacement server (stubs/): stands in for content.cms.example, the CMS.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.server.ReplacementServers.error;
import static stubs.server.ReplacementServers.first;
import static stubs.server.ReplacementServers.json;
import static stubs.server.ReplacementServers.query;

/**
 * Replacement for content.cms.example: a Prismic v2 style API, api/v2 for the ref and
 * api/v2/documents/search for queries, over the documents in cms_documents.json, whose asset urls
 * point at the files under static/ ({@link CmsAssets}).
 */
class Cms {

    /** One predicate of a q value: [name(field, value)]. */
    private static final Pattern PREDICATE = Pattern.compile("\\[(\\w+)\\(\\s*([\\w.]+)\\s*,\\s*(.*?)\\s*\\)\\]");
    private static final Set<String> FIELDS = Set.of("document.id", "document.type", "document.tags");
    /** Keys of data whose strings are not text for fulltext. */
    private static final Set<String> NOT_TEXT = Set.of("url", "link_type", "type");
    private static final int DEFAULT_PAGE_SIZE = 20;

    private final List<JsonObject> documents = new ArrayList<>();
    private final String ref;
    private final CmsAssets assets = new CmsAssets();
    private final List<List<String>> searches = new ArrayList<>();

    private record Condition(String name, String field, List<String> values) {

        boolean test(JsonObject document) {
            switch (name) {
                case "at":
                    return fieldValues(document).containsAll(values);
                case "any":
                    return values.stream().anyMatch(fieldValues(document)::contains);
                default:
                    StringBuilder text = new StringBuilder();
                    collectText(document.get("data"), text);
                    String lower = text.toString().toLowerCase(Locale.ROOT);
                    return Arrays.stream(values.get(0).toLowerCase(Locale.ROOT).split("\\s+"))
                            .allMatch(lower::contains);
            }
        }

        private List<String> fieldValues(JsonObject document) {
            if (field.equals("document.tags")) {
                return strings(document.get("tags"));
            }
            return List.of(document.get(field.substring("document.".length())).getAsString());
        }
    }

    Cms() {
        byte[] bytes;
        try (InputStream in = Cms.class.getResourceAsStream("/cms_documents.json")) {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonElement document : JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonArray()) {
            documents.add(document.getAsJsonObject());
        }
        ref = hash(bytes);
    }

    /**
     * The document with this id, in any language, or null.
     */
    JsonObject document(String id) {
        for (JsonObject document : documents) {
            if (document.get("id").getAsString().equals(id)) {
                return document;
            }
        }
        return null;
    }

    /**
     * Withdraws every document of this type, as an editor unpublishing them.
     */
    void unpublish(String type) {
        // The ref comes from the data file's bytes alone, so it stays the same after unpublish,
        // whereas in Prismic publishing or unpublishing makes a new master ref.
        documents.removeIf(document -> document.get("type").getAsString().equals(type));
    }

    /**
     * The q values of each search received so far, in order.
     */
    List<List<String>> searches() {
        synchronized (searches) {
            return new ArrayList<>(searches);
        }
    }

    void handle(HttpExchange exchange, String path) throws IOException {
        if (!exchange.getRequestMethod().equals("GET")) {
            error(exchange, 404, "not found");
        } else if (path.startsWith("/static/")) {
            assets.handle(exchange, path);
        } else if (path.equals("/api/v2")) {
            api(exchange);
        } else if (path.equals("/api/v2/documents/search")) {
            try {
                search(exchange);
            } catch (IllegalArgumentException | JsonParseException e) {
                error(exchange, 400, e.getMessage());
            }
        } else {
            error(exchange, 404, "not found");
        }
    }

    private void api(HttpExchange exchange) throws IOException {
        // Only refs is filled here; Prismic's api/v2 also lists types, tags, languages, forms and
        // more.
        JsonObject master = new JsonObject();
        master.addProperty("id", "master");
        master.addProperty("ref", ref);
        master.addProperty("label", "Master");
        master.addProperty("isMasterRef", true);
        JsonArray refs = new JsonArray();
        refs.add(master);
        JsonObject api = new JsonObject();
        api.add("refs", refs);
        json(exchange, 200, api);
    }

    /**
     * Documents matching every q predicate, in lang when any document has that lang, ordered by
     * orderings and cut into pages of pageSize. Without pageSize, a query by document.id returns
     * all its matches on one page.
     */
    private void search(HttpExchange exchange) throws IOException {
        Map<String, List<String>> params = query(exchange);
        if (!ref.equals(first(params, "ref"))) {
            throw new IllegalArgumentException("unknown ref: " + first(params, "ref"));
        }
        synchronized (searches) {
            searches.add(params.getOrDefault("q", List.of()));
        }
        List<Condition> conditions = new ArrayList<>();
        for (String q : params.getOrDefault("q", List.of())) {
            conditions.addAll(parse(q));
        }
        String lang = first(params, "lang");
        // Without lang, or with a lang no document has, every language matches here, whereas
        // Prismic without lang returns only the master locale's documents.
        boolean byLang = documents.stream().anyMatch(document -> document.get("lang").getAsString().equals(lang));

        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject document : documents) {
            if ((!byLang || document.get("lang").getAsString().equals(lang))
                    && conditions.stream().allMatch(condition -> condition.test(document))) {
                matches.add(document);
            }
        }
        String orderings = first(params, "orderings");
        if (orderings != null) {
            matches.sort(ordering(orderings));
        }

        boolean byId = conditions.stream().anyMatch(condition -> condition.field().equals("document.id"));
        // Any pageSize of at least 1 is taken here, whereas Prismic limits pageSize to 100.
        int pageSize = first(params, "pageSize") == null && byId
                ? matches.size() : number(params, "pageSize", DEFAULT_PAGE_SIZE);
        int page = number(params, "page", 1);
        int totalPages = matches.isEmpty() ? 0 : (matches.size() + pageSize - 1) / pageSize;
        int from = (int) Math.min((long) (page - 1) * pageSize, matches.size());
        JsonArray results = new JsonArray();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/content.cms.example";
        matches.subList(from, Math.min(from + pageSize, matches.size()))
                .forEach(document -> results.add(withAssetUrls(document, base)));

        JsonObject response = new JsonObject();
        response.addProperty("page", page);
        response.addProperty("results_per_page", pageSize);
        response.addProperty("results_size", results.size());
        response.addProperty("total_pages", totalPages);
        response.addProperty("total_results_size", matches.size());
        response.add("results", results);
        response.addProperty("license", "All Rights Reserved");
        response.addProperty("version", ref);
        response.add("next_page", page < totalPages ? pageUrl(exchange, params, page + 1) : JsonNull.INSTANCE);
        response.add("prev_page", page > 1 ? pageUrl(exchange, params, page - 1) : JsonNull.INSTANCE);
        json(exchange, 200, response);
    }

    /**
     * A copy of the document whose asset urls, kept in the data file relative to the CMS
     * ("/static/..."), are made absolute under base.
     */
    static JsonObject withAssetUrls(JsonObject document, String base) {
        JsonObject copy = document.deepCopy();
        resolveUrls(copy, base);
        return copy;
    }

    private static void resolveUrls(JsonElement element, String base) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                if (entry.getKey().equals("url") && value.isJsonPrimitive() && value.getAsString().startsWith("/")) {
                    entry.setValue(new JsonPrimitive(base + value.getAsString()));
                } else {
                    resolveUrls(value, base);
                }
            }
        } else if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(item -> resolveUrls(item, base));
        }
    }

    /**
     * The predicates of one q value, written [[pred]] or [[pred][pred]...].
     */
    private static List<Condition> parse(String q) {
        if (!q.startsWith("[[") || !q.endsWith("]]")) {
            throw new IllegalArgumentException("q must be [[predicate]]: " + q);
        }
        List<Condition> conditions = new ArrayList<>();
        Matcher matcher = PREDICATE.matcher(q.substring(1, q.length() - 1));
        while (matcher.find()) {
            String name = matcher.group(1);
            String field = matcher.group(2);
            // Prismic also takes my.* fields and predicates such as not, has, missing, in and
            // number or date ranges; here only at and any on the three FIELDS and fulltext on
            // document are parsed, and any other predicate ends as a 400.
            boolean known = name.equals("fulltext") ? field.equals("document")
                    : (name.equals("at") || name.equals("any")) && FIELDS.contains(field);
            if (!known) {
                throw new IllegalArgumentException("unsupported predicate " + name + "(" + field + ", ...)");
            }
            List<String> values = strings(JsonParser.parseString(matcher.group(3)));
            if (name.equals("fulltext") && values.size() != 1) {
                throw new IllegalArgumentException("fulltext takes one string");
            }
            conditions.add(new Condition(name, field, values));
        }
        if (conditions.isEmpty()) {
            throw new IllegalArgumentException("no predicate in q: " + q);
        }
        return conditions;
    }

    /**
     * A string, or the strings of an array.
     */
    private static List<String> strings(JsonElement value) {
        List<String> strings = new ArrayList<>();
        if (value.isJsonArray()) {
            value.getAsJsonArray().forEach(element -> strings.add(element.getAsString()));
        } else {
            strings.add(value.getAsString());
        }
        return strings;
    }

    private static void collectText(JsonElement element, StringBuilder text) {
        if (element.isJsonObject()) {
            element.getAsJsonObject().entrySet().stream()
                    .filter(entry -> !NOT_TEXT.contains(entry.getKey()))
                    .forEach(entry -> collectText(entry.getValue(), text));
        } else if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(item -> collectText(item, text));
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            text.append(element.getAsString()).append('\n');
        }
    }

    /**
     * orderings=[document.field, document.field desc, ...]
     */
    private static Comparator<JsonObject> ordering(String orderings) {
        Comparator<JsonObject> order = (a, b) -> 0;
        for (String ordering : orderings.replaceAll("^\\[|\\]$", "").split(",")) {
            String[] words = ordering.trim().split("\\s+");
            if (!words[0].startsWith("document.") || words.length > 2
                    || (words.length == 2 && !words[1].equals("desc"))) {
                throw new IllegalArgumentException("unsupported ordering: " + ordering);
            }
            // Only document.* keys can be ordered here, all compared as strings, whereas Prismic
            // also orders by my.{type}.{field} and compares numbers and dates by value.
            String key = words[0].substring("document.".length());
            Comparator<JsonObject> byKey = Comparator.comparing(document -> {
                JsonElement value = document.get(key);
                if (value == null) {
                    throw new IllegalArgumentException("unsupported ordering: " + ordering);
                }
                return value.getAsString();
            });
            order = order.thenComparing(words.length == 2 ? byKey.reversed() : byKey);
        }
        return order;
    }

    private static int number(Map<String, List<String>> params, String name, int absent) {
        String value = first(params, name);
        int number = value == null ? absent : Integer.parseInt(value);
        if (number < 1) {
            throw new IllegalArgumentException(name + " must be at least 1");
        }
        return number;
    }

    /**
     * This request's URL with page set to the given one.
     */
    private static JsonPrimitive pageUrl(HttpExchange exchange, Map<String, List<String>> params, int page) {
        Map<String, List<String>> paged = new LinkedHashMap<>(params);
        paged.put("page", List.of(String.valueOf(page)));
        StringJoiner query = new StringJoiner("&");
        paged.forEach((name, values) -> values.forEach(value -> query.add(
                URLEncoder.encode(name, StandardCharsets.UTF_8) + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8))));
        return new JsonPrimitive("http://" + exchange.getRequestHeaders().getFirst("Host")
                + exchange.getRequestURI().getRawPath() + "?" + query);
    }

    private static String hash(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.substring(0, 16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
