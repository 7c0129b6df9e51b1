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
 * shows in its WebView, made from the CMS document's title, body text with its links, and body
 * image.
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
        if (document == null || !document.get("type").getAsString().equals("mobile_article")) {
            send(exchange, 404, "text/html; charset=utf-8", "<!DOCTYPE html>\n<p>Not found</p>\n");
            return;
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/content.cms.example";
        JsonObject data = Cms.withAssetUrls(document, base).getAsJsonObject("data");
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
                    html.append("<p>").append(paragraph(block.getAsJsonObject())).append("</p>\n");
                }
            }
            JsonElement image = data.has("body_image") ? data.getAsJsonObject("body_image").get("url") : null;
            if (body.equals("body_1") && image != null) {
                html.append("<img src=\"").append(escape(image.getAsString())).append("\" alt=\"\">\n");
            }
        }
        html.append("</body>\n</html>\n");
        send(exchange, 200, "text/html; charset=utf-8", html.toString());
    }

    /**
     * A rich-text block's text with its hyperlink spans as links: a link to a CMS document calls
     * the page's openContent(type, id), which the app defines to open that document's screen.
     */
    private static String paragraph(JsonObject block) {
        String text = block.get("text").getAsString();
        StringBuilder html = new StringBuilder();
        int at = 0;
        if (block.has("spans")) {
            for (JsonElement element : block.getAsJsonArray("spans")) {
                JsonObject span = element.getAsJsonObject();
                int start = span.get("start").getAsInt();
                int end = span.get("end").getAsInt();
                if (!span.get("type").getAsString().equals("hyperlink") || start < at || end > text.length()) {
                    continue;
                }
                JsonObject link = span.getAsJsonObject("data");
                String href = link.get("link_type").getAsString().equals("Document")
                        ? "javascript:openContent('" + link.get("type").getAsString() + "','" + link.get("id").getAsString() + "')"
                        : link.get("url").getAsString();
                html.append(escape(text.substring(at, start))).append("<a href=\"").append(escape(href)).append("\">")
                        .append(escape(text.substring(start, end))).append("</a>");
                at = end;
            }
        }
        return html.append(escape(text.substring(at))).toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
