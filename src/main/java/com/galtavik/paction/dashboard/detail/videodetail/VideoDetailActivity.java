package com.galtavik.paction.dashboard.detail.videodetail;

import android.os.Bundle;
import android.view.View;

import com.galtavik.paction.R;
import com.galtavik.paction.utils.BaseActivity;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Plays the video at the "url" extra. The player exists only between onStart and onStop, and
 * playback resumes from the position it had when the screen was stopped.
 */
public class VideoDetailActivity extends BaseActivity {

    private PlayerManager mPlayerManager;
    private PlayerView mPlayerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);

        mPlayerView = findViewById(R.id.player_view);
        mPlayerManager = new PlayerManager(this, getIntent().getStringExtra("url"),
                getIntent().getStringExtra("content_id"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPlayerManager.init(this, mPlayerView);
    }

    @Override
    protected void onStop() {
        // Reports how much was watched and keeps the position for the next start.
        mPlayerManager.reset();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mPlayerManager.release();
        super.onDestroy();
    }

    /**
     * Called when clicked at close icon.
     *
     * @param view current view of this layout.
     */
    public void onClickClose(View view) {
        finish();
    }
}
