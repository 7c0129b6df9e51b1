/*
 * Opens a GIF from search results, waits for its image to load, then taps share and checks the
 * chooser it starts. The shared text's first line names the GIF's title and the second is a link,
 * which the test fetches to confirm it serves a PNG. Last, it waits for a share_gif pixel event
 * carrying the GIF's content id.
 */
package com.galtavik.paction.dashboard.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.galtavik.paction.AppTest;
import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;
import com.galtavik.paction.dashboard.detail.otherdetail.GifDetailActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifDetailActivityTest extends AppTest {

    /** J16: a GIF from search shows its image, and sharing it offers its title and link. */
    @Test
    public void openAGifAndShareIt() throws Exception {
        signedInUserAtMainScreen("gif.viewer@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = openSearchResult(main, "stairs", "Take the stairs today");
        GifDetailActivity gif = Robolectric.buildActivity(GifDetailActivity.class, intent).setup().get();

        ImageView image = gif.findViewById(R.id.iv_gif);
        waitFor(() -> image.getDrawable() != null);
        screenshot(gif, "target/gif-detail.png");

        gif.findViewById(R.id.iv_share).performClick();
        // Share starts a chooser wrapping the send intent, which is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(gif).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is split on its newline: index 0 is the message line and index 1 the
        // link.
        String[] text = send.getStringExtra(Intent.EXTRA_TEXT).split("\n");
        assertEquals("Check out \"Take the stairs today\" on Paction!", text[0]);
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(text[1]).build()).execute()) {
            assertEquals("image/png", response.header("Content-Type"));
        }
        // A pixel event matches when its content_id is this GIF's id and its text mentions
        // share_gif.
        waitFor(() -> servers.pixelEvents().stream().anyMatch(event ->
                "gif-walking-en".equals(event.get("content_id")) && event.toString().contains("share_gif")));
    }
}
