// Stand-in for Google Fit's SessionsClient: reads workout sessions from the sample file HistoryClient reads.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.SessionReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SessionsClient {

    private final Context context;

    SessionsClient(Context context) {
        this.context = context;
    }

    /**
     * Returns the sessions that end inside the time range, each with a data set for every
     * requested type that has points within the session.
     */
    public Task<SessionReadResponse> readSession(SessionReadRequest request) {
        if (!HistoryClient.isGranted(context)) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "SIGN_IN_REQUIRED")));
        }
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        try {
            // Sessions and points come from the sample file that HistoryClient loads, whereas
            // Google Fit's SessionsClient reads the user's stored Google Fit history.
            JSONObject samples = HistoryClient.loadSamples();
            Map<DataType, List<DataPoint>> pointsByType = new HashMap<>();
            for (DataType type : request.getDataTypes()) {
                pointsByType.put(type, HistoryClient.points(samples, type));
            }

            List<Session> sessions = new ArrayList<>();
            Map<Session, List<DataSet>> dataSets = new HashMap<>();
            JSONArray entries = samples.getJSONArray("sessions");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                long sessionStart = HistoryClient.startOf(entry);
                long sessionEnd = HistoryClient.endOf(entry);
                if (sessionEnd <= start || sessionEnd > end) {
                    continue;
                }
                Session session = new Session(entry.getString("activity"), sessionStart, sessionEnd);
                List<DataSet> sessionDataSets = new ArrayList<>();
                for (DataType type : request.getDataTypes()) {
                    List<DataPoint> points = new ArrayList<>();
                    for (DataPoint point : pointsByType.get(type)) {
                        if (point.getStartTime(TimeUnit.MILLISECONDS) >= sessionStart
                                && point.getEndTime(TimeUnit.MILLISECONDS) <= sessionEnd) {
                            points.add(point);
                        }
                    }
                    if (!points.isEmpty()) {
                        sessionDataSets.add(new DataSet(type, points));
                    }
                }
                sessions.add(session);
                dataSets.put(session, sessionDataSets);
            }
            return Tasks.forResult(new SessionReadResponse(sessions, dataSets));
        } catch (IOException | JSONException e) {
            return Tasks.forException(e);
        }
    }
}
