/*
 * Stand-in for Google Analytics (play-services-analytics, not served to this machine): the
 * members the SDK calls. Trackers keep the hits they are sent instead of sending them.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final List<Tracker> trackers = new ArrayList<Tracker>();
    private final Logger logger = new Logger();
    private int dispatchPeriod;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }

    public synchronized List<Tracker> getTrackers() {
        return new ArrayList<Tracker>(trackers);
    }

    /**
     * Only stored and never read here; the real library dispatches queued hits at this period.
     */
    public void setLocalDispatchPeriod(int seconds) {
        dispatchPeriod = seconds;
    }

    public Logger getLogger() {
        return logger;
    }
}
