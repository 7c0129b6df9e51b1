// Replacement servers (stubs/): one HTTP server on 127.0.0.1 standing in for every host the app calls.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One HTTP server on 127.0.0.1 standing in for every host the app calls. The first path segment
 * names the host: /content.cms.example/api/v2 answers for https://content.cms.example/api/v2.
 * Requests are handled one at a time on the server's dispatcher thread.
 */
public class ReplacementServers {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    interface Host {
        void handle(HttpExchange exchange, String path) throws IOException;
    }

    private final HttpServer server;
    private final Map<String, Host> hosts = new HashMap<>();
    private final Pixel pixel = new Pixel();
    private final Backend backend = new Backend();
    private final AtomicInteger inProgress = new AtomicInteger();
    private volatile long lastAnswered;
    private final Cms cms = new Cms();

    private ReplacementServers(HttpServer server) {
        this.server = server;
        hosts.put("content.cms.example", cms::handle);
        hosts.put("api.backend.example", backend::handle);
        hosts.put("api-gateway.example", backend.health::handleUpload);
        hosts.put("content-api.example", new ArticlePages(cms)::handle);
        hosts.put("pixel.tracking.example", pixel::handle);
        server.createContext("/", this::route);
    }

    /**
     * Starts the servers on 127.0.0.1; port 0 takes a free port.
     */
    public static ReplacementServers start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ReplacementServers servers = new ReplacementServers(server);
        server.start();
        return servers;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The pixel requests received so far, in order: "path" and each query parameter.
     */
    public List<Map<String, String>> pixelEvents() {
        return pixel.events();
    }

    /**
     * The CMS searches received so far, in order: the q values of each.
     */
    public List<List<String>> cmsSearches() {
        return cms.searches();
    }

    /** Withdraws the CMS's documents of this type, as an editor unpublishing them. */
    public void unpublish(String type) {
        cms.unpublish(type);
    }

    /** The path, under {@link #baseUrl}, of the link that would confirm this email, or null. */
    public String verificationLink(String email) {
        return backend.verificationLink(email);
    }

    /** The event types the user with this email has sent, in order. */
    public List<String> events(String email) {
        return backend.userByEmail(email).events;
    }

    /** What the user with this email last registered for push: locale, deviceType and deviceToken. */
    public List<String> pushRegistration(String email) {
        Backend.User user = backend.userByEmail(email);
        return Arrays.asList(user.locale, user.deviceType, user.deviceToken);
    }

    /** Sets the join date of the user with this email, as for a user who signed up at that time. */
    public void memberSince(String email, Instant joined) {
        backend.userByEmail(email).memberSince = joined.toString();
    }

    /**
     * Moves the backend's clock n days on: every date it keeps, of the challenge definitions, the
     * teams' challenges, the draws and the users' badges and prizes, becomes n days earlier.
     */
    public void daysPass(int days) {
        backend.teams.challenges.daysPass(days);
        backend.rewards.daysPass(days);
    }

    public static void main(String[] args) throws IOException {
        ReplacementServers servers = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(servers.baseUrl());
    }

    /** Whether no request has been in progress for the last quietMillis. */
    public boolean quietFor(long quietMillis) {
        return inProgress.get() == 0 && System.currentTimeMillis() - lastAnswered >= quietMillis;
    }

    private void route(HttpExchange exchange) throws IOException {
        inProgress.incrementAndGet();
        try {
            String path = exchange.getRequestURI().getPath();
            int slash = path.indexOf('/', 1);
            Host host = hosts.get(slash < 0 ? path.substring(1) : path.substring(1, slash));
            if (host == null) {
                error(exchange, 404, "unknown host");
            } else {
                host.handle(exchange, slash < 0 ? "" : path.substring(slash));
            }
        } catch (JsonParseException | IllegalStateException e) {
            error(exchange, 400, "malformed request: " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            error(exchange, 500, e.toString());
        } finally {
            exchange.close();
            lastAnswered = System.currentTimeMillis();
            inProgress.decrementAndGet();
        }
    }

    /**
     * Query parameters in request order; a name sent several times keeps all its values.
     */
    static Map<String, List<String>> query(HttpExchange exchange) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
        }
        return params;
    }

    static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null ? null : values.get(0);
    }

    /** The JSON of a file of stubs/data, which is on the class path. */
    static JsonElement data(String file) {
        try (InputStream in = ReplacementServers.class.getResourceAsStream("/" + file)) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    static void json(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(body));
    }

    static void error(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        json(exchange, status, error);
    }
}
