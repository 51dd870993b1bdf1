/*
 * Static settings shared by every caller decide where each message goes. d, i, w and e all pass
 * through log, which drops messages below logLevel and then writes to logcat and to the file
 * independently of each other.
 */
package com.huawei.edata.api.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The edata log: messages at or above the level (android.util.Log's priorities, 3 = DEBUG) go to
 * logcat when that is on, and to edata.log in the log directory when logging is on.
 */
public class Logger {
    /**
     * INFO by default, so d messages are dropped until setLogLevel lowers the level: at level 4,
     * DEBUG (3) is dropped and WARN (5) passes.
     */
    private static int logLevel = Log.INFO;
    private static String logDir;
    private static boolean logable;
    private static boolean logCatable = true;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setLogCommonDir(String dir) {
        logDir = dir;
    }

    public static void setLogable(boolean able) {
        logable = able;
    }

    public static void setLogCatable(boolean able) {
        logCatable = able;
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        log(Log.ERROR, tag, msg, t);
    }

    /**
     * synchronized so that appends from several threads do not interleave in the file.
     */
    private static synchronized void log(int priority, String tag, String msg, Throwable t) {
        if (priority < logLevel) {
            return;
        }
        String text = t == null ? msg : msg + "\n" + Log.getStackTraceString(t);
        if (logCatable) {
            Log.println(priority, tag, text);
        }
        // The directory is checked on every call and never created; if it is missing, the file
        // write is skipped without notice.
        if (logable && logDir != null && new File(logDir).isDirectory()) {
            // true opens the file in append mode, creating it when absent, and try-with-resources
            // closes it after each line.
            try (FileWriter out = new FileWriter(new File(logDir, "edata.log"), true)) {
                out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + tag + ": "
                        + text + "\n");
            } catch (IOException e) {
                // This goes to logcat even when logCatable is false.
                Log.w("Logger", "cannot write the log file: " + e);
            }
        }
    }
}
