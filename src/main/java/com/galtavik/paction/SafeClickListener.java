package com.galtavik.paction;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on to performClick, but drops any click that comes within one second of the
 * last one passed on.
 */
public abstract class SafeClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL_MS = 1000;

    private long mLastClickTime = -1;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (mLastClickTime >= 0 && now - mLastClickTime < MIN_CLICK_INTERVAL_MS) {
            return;
        }
        mLastClickTime = now;
        performClick(v);
    }

    public abstract void performClick(View v);
}
