// Stand-in for Google Fit's SessionReadRequest: the time range and data types of a session read.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SessionReadRequest {

    /**
     * This stub builds without checking the interval, whereas Google Fit's build rejects a start
     * time that is not positive or an end time that is not after the start.
     */
    private final List<DataType> dataTypes;
    private final long startTimeMillis;
    private final long endTimeMillis;

    private SessionReadRequest(Builder builder) {
        this.dataTypes = builder.dataTypes;
        this.startTimeMillis = builder.startTimeMillis;
        this.endTimeMillis = builder.endTimeMillis;
    }

    public List<DataType> getDataTypes() {
        return dataTypes;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startTimeMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endTimeMillis, TimeUnit.MILLISECONDS);
    }

    public static class Builder {

        private final List<DataType> dataTypes = new ArrayList<>();
        private long startTimeMillis;
        private long endTimeMillis;

        public Builder read(DataType dataType) {
            dataTypes.add(dataType);
            return this;
        }

        public Builder setTimeInterval(long start, long end, TimeUnit timeUnit) {
            startTimeMillis = timeUnit.toMillis(start);
            endTimeMillis = timeUnit.toMillis(end);
            return this;
        }

        /**
         * The device's sessions all come from one source.
         */
        public Builder readSessionsFromAllApps() {
            return this;
        }

        /**
         * All data is on the device.
         */
        public Builder enableServerQueries() {
            return this;
        }

        public SessionReadRequest build() {
            return new SessionReadRequest(this);
        }
    }
}
