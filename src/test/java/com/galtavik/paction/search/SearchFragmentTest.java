/*
 * Tests the Search tab on a real MainActivity: the CMS's hint list, results from a tapped hint or
 * a typed keyword, the no-result and empty-query cases, and paging as the list scrolls to its end.
 * searchTab signs a user in and switches tabs. item scrolls a RecyclerView so the row at a
 * position is bound, and titles reads each result's bound data through item. Counting
 * servers.cmsSearches() before and after an action shows whether that action sent a request to the
 * CMS.
 */
package com.galtavik.paction.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtavik.paction.AppTest;
import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;
import com.galtavik.paction.dashboard.vh.BaseVH;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchFragmentTest extends AppTest {

    /** The main screen's Search tab, once the CMS's hints are listed. */
    private static MainActivity searchTab(String email) throws Exception {
        signedInUserAtMainScreen(email);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_search);
        // The wait requires both the hint list view and its adapter before any hints are read.
        waitFor(() -> main.findViewById(R.id.rv_hint) != null
                && ((RecyclerView) main.findViewById(R.id.rv_hint)).getAdapter() != null);
        return main;
    }

    /**
     * findViewHolderForAdapterPosition finds holders only for laid-out rows, so the list is
     * scrolled and the main looper is run for 100 ms first.
     */
    private static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Calls item for each position in adapter order so that each row is bound before its holder's
     * data is read.
     */
    private static List<String> titles(RecyclerView results) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getItemCount(); i++) {
            item(results, i);
            titles.add(((BaseVH) results.findViewHolderForAdapterPosition(i)).mData.getTitle());
        }
        return titles;
    }

    /**
     * Idling the main looper lets the clearing done by the close button take effect before the
     * next step.
     */
    private static void clearQuery(MainActivity main) {
        main.findViewById(R.id.search_close_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J23: hints from the CMS; a tapped hint and a typed query list cards; none; an empty query. */
    @Test
    public void searchByHintOrKeyword() throws Exception {
        MainActivity main = searchTab("searcher@example.com");
        RecyclerView hints = main.findViewById(R.id.rv_hint);
        List<String> hintTexts = new ArrayList<>();
        for (int i = 0; i < hints.getAdapter().getItemCount(); i++) {
            hintTexts.add(((TextView) item(hints, i)).getText().toString());
        }
        assertEquals(List.of("Walking", "Sleep", "Nutrition"), hintTexts);
        screenshot(main, "target/search-hints.png");

        // Tapping the second hint, Sleep, searches by that hint and hides the hint list.
        RecyclerView results = searchResults(main, () -> item(hints, 1).performClick());
        assertEquals(View.GONE, hints.getVisibility());
        assertEquals(List.of("How much sleep do you need?", "Breathe in for four, out for six",
                "Stretches to wind down at night", "Why a regular bedtime beats a long lie-in"), titles(results));
        screenshot(main, "target/search-results.png");

        assertEquals(List.of("Why a regular bedtime beats a long lie-in"), titles(search(main, "bedtime")));

        // A word with no match shows the no-result text and hides the results list.
        search(main, "zzzz");
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_result).getVisibility());
        assertEquals(View.GONE, results.getVisibility());

        // Submitting the empty query brings the hints back and, as the unchanged count shows,
        // sends nothing to the CMS.
        int sent = servers.cmsSearches().size();
        clearQuery(main);
        EditText text = main.findViewById(R.id.search_src_text);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, hints.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_no_result).getVisibility());
        assertEquals(sent, servers.cmsSearches().size());
    }

    /** Scrolling to the end loads the next page until the last; a search begun anew starts at the first. */
    @Test
    public void resultsPageOnScrollUntilTheLastAndANewSearchStartsAtTheFirst() throws Exception {
        MainActivity main = searchTab("pager@example.com");
        RecyclerView hints = main.findViewById(R.id.rv_hint);
        RecyclerView results = searchResults(main, () -> item(hints, 0).performClick());
        assertEquals(20, results.getAdapter().getItemCount());

        int sent = servers.cmsSearches().size();
        // Binding the last of the 20 rows starts the next page, which holds one card for 21 in
        // all; the request carries the Walking tag filter.
        item(results, 19);
        waitFor(() -> results.getAdapter().getItemCount() == 21);
        assertEquals(sent + 1, servers.cmsSearches().size());
        assertTrue(servers.cmsSearches().get(sent).toString(),
                servers.cmsSearches().get(sent).contains("[[at(document.tags,[\"Walking\"])]]"));
        assertEquals("Walking route 1: Harbourfront loop",
                ((BaseVH) results.getChildViewHolder(item(results, 20))).mData.getTitle());
        assertEquals(View.GONE, main.findViewById(R.id.progress_loading_more_layout).getVisibility());
        // A further second of idling sends no more requests once the last page has loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(sent + 1, servers.cmsSearches().size());

        // After clearing, the same hint starts again at the first page of 20.
        clearQuery(main);
        searchResults(main, () -> item(hints, 0).performClick());
        assertEquals(20, results.getAdapter().getItemCount());
    }
}
