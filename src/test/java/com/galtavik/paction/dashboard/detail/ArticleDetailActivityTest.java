/*
 * Tests the article screen opened from search results: its header styling for featured, branded
 * and plain articles, the page it loads, the JavaScript bridge that opens linked content, and the
 * ReadArticle event sent once the page is scrolled to its end. Each test gets its intent from
 * AppTest's openSearchResult and reads events back from the test servers. The dense-screen test
 * uses pageHeight, which swaps the web view's engine for a proxy so the page reports a fixed
 * height in CSS pixels.
 */
package com.galtavik.paction.dashboard.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.galtavik.paction.AppTest;
import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;
import com.galtavik.paction.dashboard.detail.articledetail.ArticleDetailActivity;
import com.galtavik.paction.dashboard.detail.articledetail.ArticleWebView;
import com.galtavik.paction.dashboard.detail.otherdetail.GifDetailActivity;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArticleDetailActivityTest extends AppTest {

    /** J15: a featured article from search; its page; read to the end; a linked GIF opens. */
    @Test
    public void readAnArticleToItsEndAndOpenTheContentItLinks() throws Exception {
        int userId = signedInUserAtMainScreen("reader@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = openSearchResult(main, "blocks", "Ten thousand steps, one block at a time");
        ArticleDetailActivity article = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();

        // A featured article shows the featured label, no brand logo, and a purple app bar.
        assertEquals(View.VISIBLE, article.findViewById(R.id.tv_featured).getVisibility());
        assertEquals(View.GONE, article.findViewById(R.id.iv_brand).getVisibility());
        assertEquals(article.getColor(R.color.purple),
                ((ColorDrawable) article.findViewById(R.id.appbar).getBackground()).getColor());

        ArticleWebView web = article.findViewById(R.id.webview_article);
        ShadowWebView shadowWeb = shadowOf(web);
        // The screen loads the article's page with the signed-in user's id as a query parameter.
        String page = servers.baseUrl() + "/content-api.example/v3/pages/article-walking-en/article?userId=" + userId;
        waitFor(() -> page.equals(shadowWeb.getLastLoadedUrl()));
        screenshot(article, "target/article-detail.png");
        String html;
        // The shadow web view does not render pages, so the same URL is fetched directly to
        // inspect its HTML.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(page).build()).execute()) {
            html = response.body().string();
        }
        assertTrue(html, html.contains("<p>Track your blocks for a week"));
        // Group 1 captures the content type and group 2 the document id that the page's link
        // passes to openContent.
        Matcher link = Pattern.compile("href=\"javascript:openContent\\('(\\w+)','([\\w-]+)'\\)\"").matcher(html);
        assertTrue(html, link.find());

        // The page starts: the screen defines openContent for it, handing the id to its bridge.
        shadowWeb.getWebViewClient().onPageStarted(web, page, null);
        // The injected script ignores the type and hands only the id to
        // messageHandler.sendMessage.
        assertTrue(shadowWeb.getLastLoadedUrl(), shadowWeb.getLastLoadedUrl()
                .matches("javascript: function openContent\\(type, id\\) \\{messageHandler.sendMessage\\(id\\);}"));

        // Scrolling to 2000 must send ReadArticle; the further scroll to 2400 must not send it
        // again, as the count at the end checks.
        web.scrollTo(0, 2000);
        waitFor(() -> servers.events("reader@example.com").contains("ReadArticle"));
        web.scrollTo(0, 2400);

        // A link to a document the CMS no longer has opens nothing.
        Object bridge = shadowWeb.getJavascriptInterface("messageHandler");
        // getJavascriptInterface returns a plain Object, so sendMessage is called through
        // reflection.
        bridge.getClass().getMethod("sendMessage", String.class).invoke(bridge, "article-retired-en");
        letCallsAnswer();
        // The check comes after letCallsAnswer, so a start that followed a slow lookup would still
        // be caught.
        assertNull(shadowOf(article).peekNextStartedActivity());

        bridge.getClass().getMethod("sendMessage", String.class).invoke(bridge, link.group(2));
        // The id taken from the page's own link opens the GIF screen with that id as content_id.
        Intent linked = nextActivity(article);
        assertEquals(GifDetailActivity.class.getName(), linked.getComponent().getClassName());
        assertEquals("gif-walking-en", linked.getStringExtra("content_id"));
        // Exactly one ReadArticle, although the page was scrolled past its end twice.
        assertEquals(1, servers.events("reader@example.com").stream().filter("ReadArticle"::equals).count());
    }

    /** The header is black with the sponsor's logo for a branded article, white for a plain one. */
    @Test
    public void brandedArticlesShowTheSponsorLogoAndPlainOnesAWhiteHeader() throws Exception {
        signedInUserAtMainScreen("brand.reader@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArticleDetailActivity branded = Robolectric.buildActivity(ArticleDetailActivity.class,
                openSearchResult(main, "snack", "Snacks that keep you moving")).setup().get();
        ImageView logo = branded.findViewById(R.id.iv_brand);
        // A branded article shows the sponsor logo, no featured label, and a black app bar.
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertEquals(View.GONE, branded.findViewById(R.id.tv_featured).getVisibility());
        assertEquals(branded.getColor(R.color.black),
                ((ColorDrawable) branded.findViewById(R.id.appbar).getBackground()).getColor());
        // The logo loads after the screen starts; the extra second on the main looper lets it
        // settle before the screenshot.
        waitFor(() -> logo.getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screenshot(branded, "target/article-branded.png");

        ArticleDetailActivity plain = Robolectric.buildActivity(ArticleDetailActivity.class,
                openSearchResult(main, "bedtime", "Why a regular bedtime beats a long lie-in")).setup().get();
        // A plain article shows neither the logo nor the label, and a white app bar.
        assertEquals(View.GONE, plain.findViewById(R.id.iv_brand).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.tv_featured).getVisibility());
        assertEquals(plain.getColor(R.color.white),
                ((ColorDrawable) plain.findViewById(R.id.appbar).getBackground()).getColor());
    }

    /** On a dense screen an article counts as read at its end: the page's height is in CSS pixels. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void onADenseScreenAnArticleCountsAsReadAtItsEnd() throws Exception {
        String email = "dense.reader@example.com";
        signedInUserAtMainScreen(email);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArticleDetailActivity article = Robolectric.buildActivity(ArticleDetailActivity.class,
                openSearchResult(main, "blocks", "Ten thousand steps, one block at a time")).setup().get();
        ArticleWebView web = article.findViewById(R.id.webview_article);
        // The page reports itself as 2000 CSS pixels tall, whatever the shadow engine would say.
        pageHeight(web, 2000);
        // At xxhdpi one CSS pixel is three device pixels, so the scroll end is 6000 minus the
        // view's height; a view 1000 px tall gives an end of 5000.
        int end = 3 * 2000 - web.getHeight();

        web.scrollTo(0, end / 2);
        letCallsAnswer();
        // Halfway, (6000 - h) / 2, is always at least 2000 - h, so a screen that treated the
        // height as 2000 device pixels would already send the event here.
        assertFalse(servers.events(email).contains("ReadArticle"));
        web.scrollTo(0, end);
        waitFor(() -> servers.events(email).contains("ReadArticle"));
    }

    /** Lays the page out this many CSS pixels tall, as the device's web engine does. */
    private static void pageHeight(WebView web, int cssPixels) throws Exception {
        // WebViewProvider is a hidden framework interface, so it is loaded by name.
        Class<?> provider = Class.forName("android.webkit.WebViewProvider");
        Object engine = ReflectionHelpers.getField(web, "mProvider");
        // The proxy answers getContentHeight with the given height and passes every other call,
        // with its arguments, to the original engine.
        ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(provider.getClassLoader(), new Class<?>[]{provider},
                (proxy, method, args) -> method.getName().equals("getContentHeight") ? cssPixels : method.invoke(engine, args)));
    }
}
