// Stand-in for Google Fit's SessionReadResponse: the sessions of a session read and their data sets.
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SessionReadResponse {

    private final List<Session> sessions;
    private final Map<Session, List<DataSet>> dataSets;

    public SessionReadResponse(List<Session> sessions, Map<Session, List<DataSet>> dataSets) {
        this.sessions = sessions;
        this.dataSets = dataSets;
    }

    public List<Session> getSessions() {
        return sessions;
    }

    public List<DataSet> getDataSet(Session session) {
        List<DataSet> sessionDataSets = dataSets.get(session);
        // An unknown session gives an empty list here, whereas Google Fit throws
        // IllegalArgumentException for a session the response did not return.
        return sessionDataSets != null ? sessionDataSets : new ArrayList<>();
    }
}
