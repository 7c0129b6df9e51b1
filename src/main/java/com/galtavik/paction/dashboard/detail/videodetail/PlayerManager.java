/*
 * Wraps one ExoPlayer at a time for a single video URL. init builds a player, attaches it to the
 * given PlayerView, chooses a media source from the URL's inferred type, seeks to the saved
 * position and starts playback. reset reports how much was watched, saves the position and
 * releases the player, so a later init resumes from that point. release drops the player without
 * reporting or saving. reset and release do nothing unless init has run.
 */
package com.galtavik.paction.dashboard.detail.videodetail;

import android.content.Context;
import android.net.Uri;

import com.galtavik.paction.R;
import com.galtavik.paction.analytics.AnalyticsHelper;
import com.galtavik.paction.trackevent.TrackEventUtil;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/**
 * Manages the ExoPlayer and video playback.
 */
final class PlayerManager  {

    /**
     * Built once in the constructor and shared by every media source; the user agent is built from
     * the app name.
     */
    private final DataSource.Factory dataSourceFactory;

    private SimpleExoPlayer player;
    private String url;
    /**
     * Starts at 0; written by reset and applied by the next init, so it survives across player
     * instances.
     */
    private long contentPosition;
    private String contentId;

    public PlayerManager(Context context, String url, String contentId) {
        this.url = url;
        this.contentId  = contentId;
        dataSourceFactory =
                new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getString(R.string.app_name)));
    }

    public void init(Context context, PlayerView playerView) {

        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();

        player = new SimpleExoPlayer.Builder(context).setTrackSelector(new DefaultTrackSelector(context, trackSelectionFactory)).build();
        playerView.setPlayer(player);

        Uri uri = Uri.parse(url);
        MediaSource mediaSource = buildMediaSource(uri);

        // Seeking before setMediaSource and passing false as its second argument keeps this
        // position instead of restarting from 0.
        player.seekTo(contentPosition);
        player.setMediaSource(mediaSource, false);
        player.prepare();
        player.setPlayWhenReady(true);
    }

    public void reset() {
        if (player != null) {
            // Must run before release, because the percentage reads position and duration from the
            // live player.
            trackEvent(player);
            contentPosition = player.getContentPosition();
            player.release();
            player = null;
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void trackEvent(SimpleExoPlayer player) {
        // Integer division truncates: at 48,000 ms of a 60,000 ms video the result is 80 and sends
        // WatchVideo; at 47,999 ms it is 79 and only the percentage is reported.
        long percent = (player.getCurrentPosition() * 100) / (player.getDuration());
        if (percent >= 80) {
            TrackEventUtil.getInstance().sendEvent("WatchVideo");
        }
        AnalyticsHelper.INSTANCE.reportPercentPlayed(Long.toString(percent), contentId);
    }

    private MediaSource buildMediaSource(Uri uri) {
        // The type is inferred from the URI: DASH, HLS and SmoothStreaming get their own
        // factories, and TYPE_OTHER plays the file progressively.
        switch (Util.inferContentType(uri)) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + Util.inferContentType(uri));
            }
        }
    }
}
