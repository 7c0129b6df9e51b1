/*
 * Walks one user through searching, opening a result and sharing it, under Robolectric against the
 * replacement servers. After each step it waits until the pixel endpoint has received the
 * analytics event that step should send.
 */
package com.galtavik.paction;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.galtavik.paction.dashboard.detail.otherdetail.GifDetailActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsHelperTest extends AppTest {

    @Test
    public void searchingOpeningAndSharingAContentReachThePixel() throws Exception {
        signedInUserAtMainScreen("reports.user@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_search);
        // waitFor runs the main looper until the event arrives, failing after 15 s.
        waitFor(() -> pixelEvent("button_select", "button_label", "navbar_search"));
        waitFor(() -> main.findViewById(R.id.sv) != null);
        ((SearchView) main.findViewById(R.id.sv)).setQuery("stairs", true);
        // Passing true submits the query, and the event name is matched exactly as the app spells
        // it.
        waitFor(() -> pixelEvent("submittted_search", "search_term", "stairs"));

        RecyclerView results = main.findViewById(R.id.rv_search);
        waitFor(() -> results.getChildCount() > 0);
        results.getChildAt(0).performClick();
        Intent detail = nextActivity(main);
        assertEquals(GifDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The content_id extra of the started intent ties the select event to the card that was
        // tapped.
        String id = detail.getStringExtra("content_id");
        waitFor(() -> pixelEvent("content_select", "content_id", id));

        // Built from that same intent, so sharing acts on the content that was opened.
        GifDetailActivity gif = Robolectric.buildActivity(GifDetailActivity.class, detail).setup().get();
        gif.findViewById(R.id.iv_share).performClick();
        waitFor(() -> pixelEvent("Social Share", "button_label", "share-share_gif"));
    }
}
