// Stand-in for Google Analytics for Android (com.google.android.gms.analytics): a tracker that
// keeps every hit it is sent, in order, instead of dispatching it.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public String getTrackingId() {
        return trackingId;
    }

    /**
     * Keeps a copy of the hit (a map built by one of the HitBuilders).
     */
    public synchronized void send(Map<String, String> hit) {
        hits.add(new HashMap<>(hit));
    }

    /**
     * The hits taken so far, oldest first.
     */
    public synchronized List<Map<String, String>> getHits() {
        return Collections.unmodifiableList(new ArrayList<>(hits));
    }
}
