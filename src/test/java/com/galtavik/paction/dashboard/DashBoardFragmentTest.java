/*
 * Exercises the Home feed in MainActivity: the header and then rows in a repeating order, paging
 * by scrolling to the end, pull-to-refresh, answering a quiz, launch extras that open sections or
 * content items, and failures during load-more and refresh. Most steps idle the main looper so
 * that RecyclerView layout, fragment transactions and posted callbacks run before a check.
 * scrollToEnd and pullToRefresh imitate a user's gestures, and failureShown waits for the error
 * dialog and closes it. The view, text and shown helpers scroll a row into place before reading
 * it.
 */
package com.galtavik.paction.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galtavik.paction.AppTest;
import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;
import com.galtavik.paction.badges.BadgesFragment;
import com.galtavik.paction.core.services.CognitoService;
import com.galtavik.paction.dashboard.detail.articledetail.ArticleDetailActivity;
import com.galtavik.paction.dashboard.detail.otherdetail.GifDetailActivity;
import com.galtavik.paction.dashboard.detail.otherdetail.GraphicDetailActivity;
import com.galtavik.paction.dashboard.detail.videodetail.VideoDetailActivity;
import com.galtavik.paction.dashboard.take10.TakeTenDialogFragment;
import com.galtavik.paction.dashboard.vh.HeaderVH;
import com.galtavik.paction.deeplink.DeepLinkConstant;
import com.galtavik.paction.profile.ProfileFragment;
import com.galtavik.paction.profile.coderegister.CodeRegisterFragment;
import com.galtavik.paction.profile.fitnesstracker.FitnessTrackerFragment;
import com.galtavik.paction.rewards.RewardsFragment;
import com.galtavik.paction.search.SearchFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class DashBoardFragmentTest extends AppTest {

    /**
     * Row view types are the row layout ids, so the expected lists compare directly with
     * getItemViewType.
     */
    private static final int ARTICLE = R.layout.vh_dashboard_article;
    private static final int QUIZ = R.layout.vh_dashboard_survey;
    private static final int VIDEO = R.layout.vh_dashboard_video;
    private static final int GIF = R.layout.vh_dashboard_gif;
    private static final int GRAPHIC = R.layout.vh_dashboard_graphic;

    @Test
    public void homeShowsTheHeaderAndTheFeedInOrderLoadsMoreToTheLastPageAndRefreshes() throws Exception {
        signedInUserAtMainScreen("feed.reader@example.com");
        confirmEmail("feed.reader@example.com");
        // An intent with no push extras, so Home opens on its feed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        RecyclerView feed = main.findViewById(R.id.rv);
        View loadingMore = main.findViewById(R.id.progress_loading_more_layout);

        // The first page is seven rows: the header and six items.
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() >= 7);
        assertTrue(feed.findViewHolderForAdapterPosition(0) instanceof HeaderVH);
        assertEquals("Ten thousand steps, one block at a time", text(feed, 1, R.id.tv_content));
        assertEquals("How many days did you walk for 30 minutes this week?", text(feed, 2, R.id.tv_question));
        feed.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A short scroll, after which the test waits for any load-more spinner to be hidden.
        feed.scrollBy(0, 700);
        waitFor(() -> loadingMore.getVisibility() == View.GONE && feed.getAdapter().getItemCount() >= 7);
        screenshot(main, "target/home-feed.png");

        // Each pass scrolls to the last row, waits for the count to grow and the spinner to hide,
        // and checks the Search tab stays usable; the counts go from 7 to 13 and then to 16.
        while (feed.getAdapter().getItemCount() < 16) {
            int shown = feed.getAdapter().getItemCount();
            feed.scrollToPosition(shown - 1);
            shadowOf(Looper.getMainLooper()).idle();
            waitFor(() -> feed.getAdapter().getItemCount() > shown && loadingMore.getVisibility() == View.GONE);
            assertTrue(main.getBottomNavigatorView().getMenu().findItem(R.id.navigation_search).isEnabled());
        }
        // After the header, five row kinds repeat in order, three full rounds for 16 rows.
        assertEquals(List.of(R.layout.vh_dashboard_header, ARTICLE, QUIZ, VIDEO, GIF, GRAPHIC, ARTICLE, QUIZ, VIDEO,
                GIF, GRAPHIC, ARTICLE, QUIZ, VIDEO, GIF, GRAPHIC), types(feed));
        // At the last row of the last page the spinner stays hidden, as nothing further is loaded.
        feed.scrollToPosition(15);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, loadingMore.getVisibility());

        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        pullToRefresh(swipe);
        // A refresh drops the loaded pages, back to the seven rows of page one.
        waitFor(() -> feed.getAdapter().getItemCount() == 7 && !swipe.isRefreshing());
        assertTrue(feed.findViewHolderForAdapterPosition(0) instanceof HeaderVH);
        feed.scrollToPosition(6);
        shadowOf(Looper.getMainLooper()).idle();
        // Reaching row 6, the last one, loads page two again: 13 rows.
        waitFor(() -> feed.getAdapter().getItemCount() == 13);
    }

    @Test
    public void answeringAQuizPostsTheAnswerShowsItsFeedbackAndTheQuizIsNotAskedAgain() throws Exception {
        String email = "quiz.taker@example.com";
        int id = signedInUserAtMainScreen(email);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        RecyclerView feed = main.findViewById(R.id.rv);
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() >= 7);
        feed.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();

        // Position 2 is the quiz, as the type order above shows.
        View quiz = feed.findViewHolderForAdapterPosition(2).itemView;
        TextView answer = quiz.findViewById(R.id.tv_a4);
        assertEquals("3 to 5", answer.getText().toString());
        answer.performClick();

        waitFor(() -> shown(feed, 2, R.id.tv_succeed));
        assertEquals("Thanks! Every walk adds up.", text(feed, 2, R.id.tv_succeed));
        assertFalse(shown(feed, 2, R.id.tv_question));
        assertFalse(shown(feed, 2, R.id.tv_a4));
        // Asked of the backend directly: after the answer, page 1 still holds the video but no
        // longer the question.
        assertTrue(backend("GET", "users/" + id + "/feed?page=1", null).contains("video-walking-en"));
        assertFalse(backend("GET", "users/" + id + "/feed?page=1", null).contains("question-walking-en"));

        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        pullToRefresh(swipe);
        // After a refresh, the video takes the quiz's old place while the article stays first.
        waitFor(() -> !swipe.isRefreshing() && feed.getAdapter().getItemViewType(2) == VIDEO);
        assertEquals(ARTICLE, feed.getAdapter().getItemViewType(1));
        // The answer event is recorded once only, through both the tap and the refresh.
        assertEquals(1, servers.events(email).stream().filter("AnswerQuestion"::equals).count());
    }

    @Test
    public void launchExtrasOpenTheSectionOrContentItemTheyName() throws Exception {
        signedInUserAtMainScreen("push.reader@example.com");
        Map<String, Class<? extends Fragment>> sections = Map.of(
                DeepLinkConstant.SECTION_TRACKER, FitnessTrackerFragment.class,
                DeepLinkConstant.SECTION_UPNGO, CodeRegisterFragment.class,
                DeepLinkConstant.SECTION_SEARCH, SearchFragment.class,
                DeepLinkConstant.SECTION_BADGES, BadgesFragment.class,
                DeepLinkConstant.SECTION_REWARDS, RewardsFragment.class,
                DeepLinkConstant.SECTION_PROFILE, ProfileFragment.class);
        // Each section is opened by its own new MainActivity, and afterwards the push_type extra
        // is gone from that activity's intent.
        for (Map.Entry<String, Class<? extends Fragment>> section : sections.entrySet()) {
            MainActivity main = launch(DeepLinkConstant.PUSH_SECTION, section.getKey());
            waitFor(() -> section.getValue().isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container)));
            assertNull(main.getIntent().getStringExtra("push_type"));
        }

        // Take 10 opens as a dialog fragment found by its tag, not in the container.
        MainActivity takeTen = launch(DeepLinkConstant.PUSH_SECTION, DeepLinkConstant.SECTION_TAKE_10);
        waitFor(() -> takeTen.getSupportFragmentManager().findFragmentByTag(TakeTenDialogFragment.Companion.getTAKE_10_DIALOG_TAG()) != null);

        Map<String, Class<?>> items = Map.of(
                "article-walking-en", ArticleDetailActivity.class, "video-sleep-en", VideoDetailActivity.class,
                "gif-nutrition-en", GifDetailActivity.class, "graphic-walking-en", GraphicDetailActivity.class);
        for (Map.Entry<String, Class<?>> item : items.entrySet()) {
            // The push type is the id up to its first dash, e.g. "video" from "video-sleep-en";
            // the next started activity must be the matching detail screen, given the same
            // content_id.
            Intent detail = nextActivity(launch(item.getKey().substring(0, item.getKey().indexOf('-')), item.getKey()));
            assertEquals(item.getValue().getName(), detail.getComponent().getClassName());
            assertEquals(item.getKey(), detail.getStringExtra("content_id"));
        }

        // An unknown section falls back to Home with its feed loaded.
        MainActivity unknownSection = launch(DeepLinkConstant.PUSH_SECTION, "nowhere");
        RecyclerView feed = unknownSection.findViewById(R.id.rv);
        waitFor(() -> feed.getAdapter().getItemCount() >= 7);
        assertTrue(unknownSection.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DashBoardFragment);

        // A retired article and a quiz id open no detail; once the spinner hides, no activity must
        // have been started.
        for (String notADetail : new String[]{"article-retired-en", "question-walking-en"}) {
            MainActivity unknownItem = launch(DeepLinkConstant.PUSH_ARTICLE, notADetail);
            View spinner = unknownItem.findViewById(R.id.spinner);
            waitFor(() -> spinner.getVisibility() == View.GONE);
            assertNull(shadowOf(unknownItem).getNextStartedActivity());
        }
    }

    /**
     * A load-more that fails, at the feed or at the CMS, says so and gives back the list and the
     * tabs; the next load-more asks for the same page, and a refresh shows the first page alone.
     */
    @Test
    public void aFailedLoadMoreSaysSoAndTheNextLoadMoreOrARefreshShowsThePagesInOrder() throws Exception {
        signedInUserAtMainScreen("offline.reader@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        RecyclerView feed = main.findViewById(R.id.rv);
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 7);
        letCallsAnswer();

        // With the servers down, the load-more fails and the error dialog appears.
        servers.stop();
        scrollToEnd(feed);
        failureShown(main);
        // The servers come back afresh; the app loads its user again, as its start does.
        restartServers();
        refreshUser();
        scrollToEnd(feed);
        // The next load-more asks for page two again, so the list goes from 7 to 13 rows with
        // nothing skipped or repeated.
        waitFor(() -> feed.getAdapter().getItemCount() == 13);
        assertEquals(List.of(R.layout.vh_dashboard_header, ARTICLE, QUIZ, VIDEO, GIF, GRAPHIC, ARTICLE, QUIZ, VIDEO,
                GIF, GRAPHIC, ARTICLE, QUIZ), types(feed));

        // A second failure, this time followed by a refresh instead of a load-more.
        servers.stop();
        scrollToEnd(feed);
        failureShown(main);
        restartServers();
        refreshUser();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        pullToRefresh(swipe);
        // The refresh leaves only page one's seven rows.
        waitFor(() -> !swipe.isRefreshing() && feed.getAdapter().getItemCount() == 7);
        letCallsAnswer();

        // The app hears its calls' answers only as the main looper runs, here a task at a time
        // until it asks for the feed: the servers go down once the feed has answered, before the
        // app reads that answer and asks the CMS. The list calls onLoadMore at its end.
        ((DashBoardFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).onLoadMore();
        // Each pass runs a single main-looper task and sleeps 10 ms, for as long as quietFor(200)
        // holds and for at most 1500 passes.
        for (int i = 0; i < 1500 && servers.quietFor(200); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(10);
        }
        // Then sleeps in 10 ms steps, at most 1500 of them, until quietFor(0) holds, before the
        // servers are stopped.
        for (int i = 0; i < 1500 && !servers.quietFor(0); i++) {
            Thread.sleep(10);
        }
        servers.stop();
        failureShown(main);
        restartServers();
    }

    /** Once the session has ended, a refresh says it failed and stops spinning. */
    @Test
    public void aRefreshWithTheSessionEndedSaysItFailed() throws Exception {
        signedInUserAtMainScreen("ended.session@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        RecyclerView feed = main.findViewById(R.id.rv);
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 7);
        letCallsAnswer();

        CognitoService.signOut();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        pullToRefresh(swipe);
        failureShown(main);
        // The spinner must stop as well as the dialog showing.
        assertFalse(swipe.isRefreshing());
    }

    /** Scrolls the list to its top and back to its end, as a user does to load more. */
    private static void scrollToEnd(RecyclerView feed) {
        feed.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Each scroll is followed by an idle, so the list lays out and its scroll callbacks run
        // before the next step.
        feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for Home's failure message and closes it; the list can load more and the tabs work. */
    private static void failureShown(MainActivity main) throws Exception {
        // Read from the app's resources, so the check follows the string's current wording.
        String failed = main.getString(R.string.error_message_for_api_calls_failure);
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog may be null or not yet the error one, so the wait keeps checking
            // until a shown dialog's message is the failure text.
            TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
            return message != null && dialog.isShowing() && failed.contentEquals(message.getText());
        });
        ShadowDialog.getLatestDialog().dismiss();
        // After closing, the load-more spinner is hidden and the Search tab is enabled again.
        assertEquals(View.GONE, main.findViewById(R.id.progress_loading_more_layout).getVisibility());
        assertTrue(main.getBottomNavigatorView().getMenu().findItem(R.id.navigation_search).isEnabled());
    }

    private static MainActivity launch(String pushType, String contentId) {
        Intent intent = new Intent().putExtra("push_type", pushType).putExtra("content_id", contentId);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Drags the list down from its top, as a user pulls to refresh. */
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        ((RecyclerView) swipe.findViewById(R.id.rv)).scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Every event shares the down time; each move's event time grows with y, so the layout
        // sees a steady drag.
        long time = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 200, 0));
        // Moves from y=220 to 900 in 20-pixel steps, 35 moves in all, dragging 700 pixels below
        // the down point.
        for (int y = 220; y <= 900; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, x, 900, 0));
        // The layout enters its refreshing state only if the drag went past its trigger distance,
        // so this wait confirms the gesture was taken as a pull.
        waitFor(swipe::isRefreshing);
        // The layout calls its listener when the spinner's animation ends, which needs frames
        // that Robolectric does not draw; the listener is called as that end would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /**
     * Reads each position's view type from the adapter, with no need for the rows to be laid out.
     */
    private static List<Integer> types(RecyclerView feed) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            types.add(feed.getAdapter().getItemViewType(i));
        }
        return types;
    }

    private static View view(RecyclerView feed, int position, int id) {
        feed.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling first gives the row a view holder; findViewHolderForAdapterPosition returns
        // one only for rows that are laid out.
        return feed.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String text(RecyclerView feed, int position, int id) {
        return ((TextView) view(feed, position, id)).getText().toString();
    }

    private static boolean shown(RecyclerView feed, int position, int id) {
        // isShown is false if the view or any of its parents is not visible, or if it is not
        // attached to a window.
        return view(feed, position, id).isShown();
    }
}
