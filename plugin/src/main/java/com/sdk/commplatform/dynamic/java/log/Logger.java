/*
 * Thin wrapper over logcat: info, warning and error messages always print, and debug messages
 * print only after setDebug(true).
 */
package com.sdk.commplatform.dynamic.java.log;

import android.util.Log;

/**
 * The SDK's log, written to logcat.
 */
public class Logger {
    /**
     * Declared volatile so that a switch made on one thread is seen when logging from any other
     * thread.
     */
    private static volatile boolean debug;

    /** Debug messages are written only in debug mode. */
    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
