// Replacement server (stubs/): stands in for content-api.example, the article pages.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.server.ReplacementServers.send;

/**
 * Replacement for content-api.example: v3/pages/{contentId}/article, the page the article screen
 * shows in its WebView, made from the CMS document's title and body text.
 */
class ArticlePages {

    private static final Pattern ARTICLE = Pattern.compile("/v3/pages/([^/]+)/article");

    private final Cms cms;

    ArticlePages(Cms cms) {
        this.cms = cms;
    }

    void handle(HttpExchange exchange, String path) throws IOException {
        Matcher matcher = ARTICLE.matcher(path);
        JsonObject document = matcher.matches() && exchange.getRequestMethod().equals("GET")
                ? cms.document(matcher.group(1)) : null;
        if (document == null) {
            send(exchange, 404, "text/html; charset=utf-8", "<!DOCTYPE html>\n<p>Not found</p>\n");
            return;
        }
        JsonObject data = document.getAsJsonObject("data");
        String title = escape(data.has("title") ? data.get("title").getAsString() : "");
        StringBuilder html = new StringBuilder()
                .append("<!DOCTYPE html>\n<html lang=\"").append(document.get("lang").getAsString()).append("\">\n")
                .append("<head>\n<meta charset=\"utf-8\">\n")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n")
                .append("<title>").append(title).append("</title>\n</head>\n<body>\n")
                .append("<h1>").append(title).append("</h1>\n");
        for (String body : new String[] {"body_1", "body_2"}) {
            if (data.has(body)) {
                for (JsonElement block : data.getAsJsonArray(body)) {
                    html.append("<p>").append(escape(block.getAsJsonObject().get("text").getAsString())).append("</p>\n");
                }
            }
        }
        html.append("</body>\n</html>\n");
        send(exchange, 200, "text/html; charset=utf-8", html.toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
