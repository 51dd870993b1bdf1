/*
 * Stand-in for Google Analytics (play-services-analytics, not served to this machine): the
 * members the SDK calls. Trackers keep the hits they are sent instead of sending them.
 */
package com.google.android.gms.analytics;

public class Logger {
    private int logLevel = 2;

    /** 0 verbose, 1 info, 2 warning, 3 error */
    public void setLogLevel(int level) {
        logLevel = level;
    }

    public int getLogLevel() {
        return logLevel;
    }
}
