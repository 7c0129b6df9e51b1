// Stand-in for Google Fit's Session: a workout with its activity and time range.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

/**
 * Unlike Google Fit's Session, there is no name, identifier or description, only activity and
 * times.
 */
public final class Session {

    private final String activity;
    private final long startTimeMillis;
    private final long endTimeMillis;

    public Session(String activity, long startTimeMillis, long endTimeMillis) {
        this.activity = activity;
        this.startTimeMillis = startTimeMillis;
        this.endTimeMillis = endTimeMillis;
    }

    public String getActivity() {
        return activity;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startTimeMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endTimeMillis, TimeUnit.MILLISECONDS);
    }
}
