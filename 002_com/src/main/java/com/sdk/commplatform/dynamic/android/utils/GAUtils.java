package com.sdk.commplatform.dynamic.android.utils;

import android.content.Context;

import com.sdk.commplatform.dynamic.android.richmobtracker.mobadapter.GoogleTracker;
import com.sdk.commplatform.framework.util.GAUtilsInterface;

import java.util.Map;

/**
 * The SDK's analytics, which the host loads by name: Google Analytics for the SDK file's
 * ga_trackid.
 */
public class GAUtils implements GAUtilsInterface {
    private static GoogleTracker tracker;

    @Override
    public void InitReport(Context ctx, Map<String, Object> configs) {
        GoogleTracker google = new GoogleTracker(ctx, (String) configs.get("ga_trackid"));
        google.setAppVersion((String) configs.get("sdk_version"));
        google.setCustomDimension(1, (String) configs.get("app_key"));
        google.setCustomDimension(2, (String) configs.get("sdk_static_version"));
        google.setCrashReportEnabled(ctx, true);
        tracker = google;
    }

    @Override
    public void SubmitEvent(String eventId, String code, String message) {
        submit(eventId, code, message, 0L);
    }

    @Override
    public void SubmitCaughtException(Context ctx, Exception ex, boolean afterCrash) {
        if (tracker != null) {
            tracker.tagCaughtException(ctx, ex, afterCrash);
        }
    }

    /** An event, once InitReport has started the reports. */
    static void submit(String category, String action, String label, long value) {
        if (tracker != null) {
            tracker.tagEvent(category, action, label, value);
        }
    }
}
