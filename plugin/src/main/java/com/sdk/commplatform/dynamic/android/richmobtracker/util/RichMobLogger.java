/*
 * One eagerly created logger shared by all trackers; d writes at debug level under the tag
 * RichMobTracker, but only while enabled, which starts as true.
 */
package com.sdk.commplatform.dynamic.android.richmobtracker.util;

import android.util.Log;

/**
 * The trackers' log, written to logcat while it is enabled.
 */
public class RichMobLogger {
    private static final RichMobLogger instance = new RichMobLogger();
    /**
     * Volatile so that a change made on one thread is seen by threads that are logging.
     */
    private volatile boolean enabled = true;

    public static RichMobLogger getInstance() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void d(String msg) {
        if (enabled) {
            Log.d("RichMobTracker", msg);
        }
    }
}
