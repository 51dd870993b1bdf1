/*
 * Declares the analytics tracker calls as empty methods so that a subclass overrides only what it
 * reports; setLogEnabled is the only method here that acts.
 */
package com.sdk.commplatform.dynamic.android.richmobtracker.mobadapter;

import android.content.Context;

import com.sdk.commplatform.dynamic.android.richmobtracker.util.RichMobLogger;

/**
 * The base of the analytics trackers: every report does nothing until a tracker overrides it.
 */
public class SimpleRichMobTracker {
    /** Whether reports are made. */
    protected boolean checkStatistics() {
        // Always true here; a subclass can override it.
        return true;
    }

    public void setLogEnabled(boolean logEnabled) {
        // The logger is one shared instance, so this turns logging on or off for every tracker at
        // once.
        RichMobLogger.getInstance().setEnabled(logEnabled);
    }

    public void setAppVersion(String appVersion) {
    }

    public void setCrashReportEnabled(Context context, boolean enabled) {
    }

    public void setCustomDimension(int index, String value) {
    }

    public void setUserId(String userId) {
    }

    /**
     * GAErrorHandler calls this with fatal set to true for uncaught exceptions; here it does
     * nothing.
     */
    public void tagCaughtException(Context context, Exception exception, Boolean fatal) {
    }

    public void tagEvent(String category, String action, String label, Long value) {
    }

    public void tagScreen(String screenName) {
    }

    public void tagTiming(String category, Long intervalInMilliseconds, String name, String label) {
    }

    public void tagTransaction(String sku, String name, String category, String brand, String variant, Double price,
            Integer quantity, String transactionId, String transactionName) {
    }
}
