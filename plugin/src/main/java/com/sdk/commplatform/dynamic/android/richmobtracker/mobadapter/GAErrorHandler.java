/*
 * Creating one installs it as the process-wide default handler and remembers the handler it
 * replaced; resetErrorHandler undoes that.
 */
package com.sdk.commplatform.dynamic.android.richmobtracker.mobadapter;

import android.content.Context;

/**
 * Reports an uncaught exception as a fatal one through the tracker, then hands it to the handler
 * that was there before.
 */
public class GAErrorHandler implements Thread.UncaughtExceptionHandler {
    private final SimpleRichMobTracker tracker;
    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public GAErrorHandler(SimpleRichMobTracker tracker, Context context) {
        this.tracker = tracker;
        this.context = context;
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Errors and other non-Exception throwables are wrapped in a RuntimeException so that the
        // tracker, which takes an Exception, still receives them.
        tracker.tagCaughtException(context, ex instanceof Exception ? (Exception) ex : new RuntimeException(ex), true);
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }

    /** Puts the earlier handler back. */
    public void resetErrorHandler() {
        // Restores only while this is still the default, so a handler installed later is not
        // thrown away.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
