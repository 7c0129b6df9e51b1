/*
 * Tests the video screen opened from search results: the file and ratio it gets, playback through
 * its player, the percent_played pixel report sent when playback stops or the screen closes, and
 * the WatchVideo event for a watch of 80 percent or more. openVideo hands back a controller
 * already set up, so tests drive the lifecycle themselves; close taps the on-screen close button,
 * then runs the rest of the lifecycle and returns the next report's percent. percentReports
 * filters the pixel events down to percent_played reports.
 */
package com.galtavik.paction.dashboard.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.galtavik.paction.AppTest;
import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;
import com.galtavik.paction.dashboard.detail.videodetail.FullScreenVideoView;
import com.galtavik.paction.dashboard.detail.videodetail.VideoDetailActivity;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoDetailActivityTest extends AppTest {

    /**
     * Signs the user in, finds the warm-up video through search and returns the controller after
     * setup, so later lifecycle steps stay in the test's hands.
     */
    private ActivityController<VideoDetailActivity> openVideo(String email) throws Exception {
        signedInUserAtMainScreen(email);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = openSearchResult(main, "warm-up", "A five-minute warm-up before your walk");
        return Robolectric.buildActivity(VideoDetailActivity.class, intent).setup();
    }

    private static Player player(VideoDetailActivity video) {
        return ((PlayerView) video.findViewById(R.id.player_view)).getPlayer();
    }

    /** Closes the screen with its close button, as the user does; returns the percent it reports. */
    private static int close(ActivityController<VideoDetailActivity> controller) throws Exception {
        // The report count is taken first, so the report this close sends sits at that index.
        int reports = percentReports().size();
        ArrayList<View> close = new ArrayList<>();
        // The button is found by its content description "Close", and the first match is clicked.
        controller.get().getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        close.get(0).performClick();
        assertTrue(controller.get().isFinishing());
        // Tapping close only finishes the activity; the report is waited for only after the
        // controller has taken the screen through pause, stop and destroy.
        controller.pause().stop().destroy();
        waitFor(() -> percentReports().size() > reports);
        Map<String, String> report = percentReports().get(reports);
        assertEquals("video-walking-en", report.get("content_id"));
        return Integer.parseInt(report.get("percent_played"));
    }

    private static java.util.List<Map<String, String>> percentReports() {
        // Keeps only pixel events whose event field is percent_played, in the order they arrived.
        return servers.pixelEvents().stream().filter(event -> "percent_played".equals(event.get("event"))).toList();
    }

    /** J17: a video from search plays its file; closing it reports how much was watched. */
    @Test
    public void watchAVideoAndCloseIt() throws Exception {
        ActivityController<VideoDetailActivity> controller = openVideo("viewer@example.com");
        Intent intent = controller.getIntent();
        assertEquals(servers.baseUrl() + "/content.cms.example/static/video/video-walking.mp4", intent.getStringExtra("url"));
        assertEquals("16:9", intent.getStringExtra("ratio"));

        Player player = player(controller.get());
        // The wait stops once at least 3000 of the 10000 ms have played, which is 30 percent; the
        // upper bound of 40 leaves room for playback while closing.
        waitFor(() -> player.getPlaybackState() == Player.STATE_READY && player.getCurrentPosition() >= 3000);
        assertEquals(10_000, player.getDuration());
        screenshot(controller.get(), "target/video-detail.png");

        int percent = close(controller);
        assertTrue(String.valueOf(percent), percent >= 30 && percent < 40);
    }

    /** Stopping keeps the position and playing resumes there; 80 percent or more counts as watched. */
    @Test
    public void percentPlayedCountsFromWhereTheVideoResumesAndAWholeWatchIsAnEvent() throws Exception {
        ActivityController<VideoDetailActivity> controller = openVideo("watcher@example.com");
        Player first = player(controller.get());
        waitFor(() -> first.getCurrentPosition() >= 5000);
        // Stopping at 5000 ms or later sends the first report, about half of the 10 s video.
        controller.pause().stop();
        waitFor(() -> percentReports().size() == 1);

        controller.restart().resume();
        Player second = player(controller.get());
        // After restart the player resumes at or past 5000 ms instead of starting over.
        assertTrue(String.valueOf(second.getCurrentPosition()), second.getCurrentPosition() >= 5000);
        waitFor(() -> second.getPlaybackState() == Player.STATE_ENDED);
        // Played to its end, the video reports 100 percent.
        assertEquals(100, close(controller));

        waitFor(() -> servers.events("watcher@example.com").contains("WatchVideo"));
        int half = Integer.parseInt(percentReports().get(0).get("percent_played"));
        // The stop at 5 s or more reports 50 to 59 percent.
        assertTrue(String.valueOf(half), half >= 50 && half < 60);
        // One WatchVideo, from the watch that reached 100 percent.
        assertEquals(1, servers.events("watcher@example.com").stream().filter("WatchVideo"::equals).count());
    }

    /** The full-screen video view takes the size its parent offers, whatever the video's shape. */
    @Test
    public void theFullScreenVideoViewTakesTheSizeItsParentOffers() {
        FullScreenVideoView view = new FullScreenVideoView(RuntimeEnvironment.getApplication());
        // The width is exactly 640 and the height at most 360; the view takes both bounds in full,
        // with no too-small state bits in the measured values.
        view.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.AT_MOST));
        assertEquals(640, view.getMeasuredWidthAndState());
        assertEquals(360, view.getMeasuredHeightAndState());
    }
}
