// Stand-in for Google Fit's HistoryClient: reads fitness history from google_fit_samples.json on the class path.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * The sample file gives entries by start, in hours before now (the current minute), and length
 * in minutes: "steps" (count, spread evenly over the minutes), "heartPoints" (points),
 * "moveMinutes", and "sessions" (activity, calories, distance in metres), so they are always the
 * recent past of the moment they are read, as on a device. A read returns the points that end
 * inside its time range, so back-to-back ranges never repeat a point.
 */
public class HistoryClient {

    private static final String SAMPLES = "/google_fit_samples.json";
    private static final long MINUTE = 60 * 1000;

    private final Context context;

    HistoryClient(Context context) {
        this.context = context;
    }

    /**
     * Raw types come back as data sets of their points; aggregated types as buckets of the
     * request's bucket length, each with the sums of the points ending in it. Buckets without
     * data are left out.
     */
    public Task<DataReadResponse> readData(DataReadRequest request) {
        if (!isGranted(context)) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "SIGN_IN_REQUIRED")));
        }
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        try {
            JSONObject samples = loadSamples();

            List<DataSet> dataSets = new ArrayList<>();
            for (DataType type : request.getDataTypes()) {
                List<DataPoint> points = new ArrayList<>();
                for (DataPoint point : points(samples, type)) {
                    long pointEnd = point.getEndTime(TimeUnit.MILLISECONDS);
                    if (pointEnd > start && pointEnd <= end) {
                        points.add(point);
                    }
                }
                dataSets.add(new DataSet(type, points));
            }

            long bucketLength = request.getBucketDuration(TimeUnit.MILLISECONDS);
            TreeMap<Long, List<DataSet>> bucketDataSets = new TreeMap<>();
            for (DataType type : request.getAggregatedDataTypes()) {
                TreeMap<Long, double[]> sums = new TreeMap<>();
                for (DataPoint point : points(samples, type)) {
                    long pointEnd = point.getEndTime(TimeUnit.MILLISECONDS);
                    if (pointEnd > start && pointEnd <= end) {
                        long index = (pointEnd - start - 1) / bucketLength;
                        double[] sum = sums.get(index);
                        if (sum == null) {
                            sum = new double[type.getFields().size()];
                            sums.put(index, sum);
                        }
                        for (int i = 0; i < sum.length; i++) {
                            sum[i] += point.getValue(type.getFields().get(i)).asFloat();
                        }
                    }
                }
                for (Map.Entry<Long, double[]> entry : sums.entrySet()) {
                    long bucketStart = start + entry.getKey() * bucketLength;
                    long bucketEnd = Math.min(bucketStart + bucketLength, end);
                    DataPoint point = new DataPoint(type, bucketStart, bucketEnd, entry.getValue());
                    List<DataSet> sets = bucketDataSets.get(entry.getKey());
                    if (sets == null) {
                        sets = new ArrayList<>();
                        bucketDataSets.put(entry.getKey(), sets);
                    }
                    sets.add(new DataSet(type, Collections.singletonList(point)));
                }
            }
            List<Bucket> buckets = new ArrayList<>();
            for (List<DataSet> sets : bucketDataSets.values()) {
                buckets.add(new Bucket(sets));
            }
            return Tasks.forResult(new DataReadResponse(dataSets, buckets));
        } catch (IOException | JSONException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Only the activity read scope is checked, whatever types are requested, while Google Fit also
     * asks for the location read scope before it returns distance.
     */
    static boolean isGranted(Context context) {
        return GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(context), Fitness.SCOPE_ACTIVITY_READ);
    }

    static JSONObject loadSamples() throws IOException, JSONException {
        try (InputStream in = HistoryClient.class.getResourceAsStream(SAMPLES)) {
            if (in == null) {
                throw new FileNotFoundException(SAMPLES + " is not on the class path");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return new JSONObject(out.toString("UTF-8"));
        }
    }

    /**
     * All points of the type in the sample file. Steps come as one point per minute.
     */
    static List<DataPoint> points(JSONObject samples, DataType type) throws JSONException {
        List<DataPoint> points = new ArrayList<>();
        if (type == DataType.TYPE_STEP_COUNT_DELTA) {
            JSONArray entries = samples.getJSONArray("steps");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                long start = startOf(entry);
                int minutes = entry.getInt("minutes");
                int count = entry.getInt("count");
                for (int m = 0; m < minutes; m++) {
                    int steps = count / minutes + (m < count % minutes ? 1 : 0);
                    points.add(new DataPoint(type, start + m * MINUTE, start + (m + 1) * MINUTE, steps));
                }
            }
        } else if (type == DataType.TYPE_HEART_POINTS) {
            addEntries(points, samples.getJSONArray("heartPoints"), type, "points");
        } else if (type == DataType.TYPE_MOVE_MINUTES) {
            addEntries(points, samples.getJSONArray("moveMinutes"), type, "minutes");
        } else if (type == DataType.TYPE_CALORIES_EXPENDED) {
            addEntries(points, samples.getJSONArray("sessions"), type, "calories");
        } else if (type == DataType.TYPE_DISTANCE_DELTA) {
            addEntries(points, samples.getJSONArray("sessions"), type, "distance");
        }
        return points;
    }

    private static void addEntries(List<DataPoint> points, JSONArray entries, DataType type, String valueKey) throws JSONException {
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            points.add(new DataPoint(type, startOf(entry), endOf(entry), entry.getDouble(valueKey)));
        }
    }

    static long startOf(JSONObject entry) throws JSONException {
        long now = System.currentTimeMillis() / MINUTE * MINUTE;
        return now - Math.round(entry.getDouble("hoursAgo") * 60) * MINUTE;
    }

    static long endOf(JSONObject entry) throws JSONException {
        return startOf(entry) + entry.getInt("minutes") * MINUTE;
    }
}
