/*
 * Sends analytics to a GoogleTracker and, when it is configured, to an edata IStatLogic. Both are
 * held in static fields that every instance shares. InitReport must run before events can go out:
 * until it sets tracker, submit parks events in the pending list, and InitReport replays them in
 * order under the same lock. Caught exceptions are not parked, so any reported before InitReport
 * are dropped.
 */
package com.sdk.commplatform.dynamic.android.utils;

import android.content.Context;
import android.util.Log;

import com.huawei.edata.api.IStatLogic;
import com.huawei.edata.api.impl.StatLogic;
import com.sdk.commplatform.dynamic.android.richmobtracker.mobadapter.GoogleTracker;
import com.sdk.commplatform.framework.util.GAUtilsInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's analytics, which the host loads by name: Google Analytics for the SDK file's
 * ga_trackid, and edata for edata_app_key (with the game's app_key as its ex app key). Events and
 * caught exceptions go to both, events submitted before InitReport once it has started them; an
 * uncaught exception reaches both too.
 */
public class GAUtils implements GAUtilsInterface {
    /**
     * Null until InitReport runs; submit checks this field to decide between sending an event and
     * queueing it.
     */
    private static GoogleTracker tracker;
    private static IStatLogic edata;
    /** Events submitted before InitReport: category, action, label and value. */
    private static final List<Object[]> pending = new ArrayList<Object[]>();

    @Override
    public void InitReport(Context ctx, Map<String, Object> configs) {
        GoogleTracker google = new GoogleTracker(ctx, (String) configs.get("ga_trackid"));
        google.setAppVersion((String) configs.get("sdk_version"));
        google.setCustomDimension(1, (String) configs.get("app_key"));
        google.setCustomDimension(2, (String) configs.get("sdk_static_version"));
        String edataKey = (String) configs.get("edata_app_key");
        // Without edata_app_key, edata stays null and every edata call below is skipped.
        if (edataKey != null) {
            // StatLogic is made only through a subclass; the host has loaded the native libraries
            IStatLogic stat = new StatLogic() { };
            stat.init(ctx, edataKey, (String) configs.get("app_key"), false);
            edata = stat;
        }
        // after edata's crash handler, so that GA's hands each crash on to it
        google.setCrashReportEnabled(ctx, true);
        // The replay calls submit while holding the lock. The lock is reentrant and tracker is
        // already set, so nothing is queued again. Other threads' submits wait until the backlog
        // has gone out, which keeps events in order.
        synchronized (pending) {
            tracker = google;
            for (Object[] event : pending) {
                // submit autoboxed the value to a Long when it queued the event, so this cast
                // matches.
                submit((String) event[0], (String) event[1], (String) event[2], (Long) event[3]);
            }
            pending.clear();
        }
    }

    @Override
    public void SubmitEvent(String eventId, String code, String message) {
        // code and message become the action and the label, and the value is 0.
        submit(eventId, code, message, 0L);
    }

    @Override
    public void SubmitCaughtException(Context ctx, Exception ex, boolean afterCrash) {
        if (tracker != null) {
            tracker.tagCaughtException(ctx, ex, afterCrash);
        }
        if (edata != null) {
            edata.onError(Log.getStackTraceString(ex));
        }
    }

    /** An event; before InitReport it waits for the reports to start. */
    static void submit(String category, String action, String label, long value) {
        synchronized (pending) {
            if (tracker == null) {
                pending.add(new Object[] { category, action, label, value });
                return;
            }
        }
        // Events are sent outside the lock, so other threads' submits are not held up while the
        // tracker works.
        tracker.tagEvent(category, action, label, value);
        if (edata != null) {
            HashMap<String, String> cx = new HashMap<String, String>();
            cx.put("value", String.valueOf(value));
            // Example: ("login", "Login|0", "c1|WIFI", 120) reaches edata as event "login" with
            // key "Login|0|c1|WIFI" and the map {value="120"}.
            edata.onEvent(category, action + "|" + label, cx);
        }
    }
}
