/*
 * Buffers log lines in memory and hands them to a background thread that appends them to a
 * timestamped file in logDir, moving to a new file once one grows past LOG_FILE_MAX_SIZE. Every
 * call to a level method prints a line to the console. println also queues a formatted copy into
 * pendingLogs through trace2, but only after initLogFile has found or created the directory and
 * set isPrintLog, and only at or above logLevel. WriteThread, started by initLog, drains
 * pendingLogs in arrival order through write, which rotates files via changeFileOut. closeLog
 * clears threadRun so the thread stops, then closes the file.
 */
package com.huawei.ability.logger;

import com.huawei.ability.filemanager.FileBrowserManager;
import com.huawei.ability.utils.TimeFormat;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * manage to log or print information.
 */
public final class Log {

    /**
     * verbose log levle.
     */
    public static final int VERBOSE = 1;

    /**
     * debug log levle.
     */
    public static final int DEBUG = 2;

    /**
     * info log levle.
     */
    public static final int INFO = 3;

    /**
     * warn log levle.
     */
    public static final int WARN = 4;

    /**
     * error log levle.
     */
    public static final int ERROR = 5;

    /**
     * max log count.
     */
    public static final int LOG_MAX_QUANTITY = 15;

    /**
     * max log file size
     */
    public static final int LOG_FILE_MAX_SIZE = 1000000;

    /**
     * max log size.
     */
    public static final int LOG_MAX_SIZE = 10000;

    /**
     * buffer line.
     */
    private static Vector pendingLogs = new Vector();

    /**
     * log thread.
     */
    private static Thread writeThread = null;

    /**
     * write log thread RUN.
     */
    private static boolean threadRun = false;

    /**
     * max log history.
     */
    private static int maxLogSize = 200;

    /**
     * flag for using Memory static info.
     */
    public static final boolean MEMORY_INFO = false;

    /**
     * log flag.
     */
    public static boolean isPrintLog = false;

    /**
     * log level.
     */
    private static int logLevel = INFO;

    /**
     * log directory.
     */
    private static String logDir = "file:///root1/hwodp_log/";

    /**
     * The most recently formatted file line, which is the same StringBuffer that was queued; write
     * empties it after writing, so closeLogWrite(true) adds text only when the thread has not
     * written it yet.
     */
    private static StringBuffer logs;

    /**
     * Scratch buffer for the console line, shared across calls; println is synchronized and
     * empties it after each print so lines do not run together.
     */
    private static StringBuffer outLogs = new StringBuffer();

    /**
     * The open output file; null before initLogFile opens one and after closeLogWrite.
     */
    private static File logFile = null;

    /**
     * Shared by startTime and endTime, so only one measurement runs at a time; a second startTime
     * overwrites the first.
     */
    private static long startTimeMs;

    private static long endTimeMs;

    private static String logFileName = "";

    private Log() {
    }

    /**
     * Starts the thread that writes the queued lines to the log file.
     */
    public static synchronized void initLog() {
        // A level below VERBOSE, for example 0, keeps the writer from starting; println can still
        // queue lines, but nothing drains them and trace2 caps the queue.
        if (logLevel < VERBOSE) {
            return;
        }
        // Only one writer runs at a time, so a repeated call does nothing; closeLog nulls the
        // reference so a later call can start a new thread.
        if (writeThread == null) {
            threadRun = true;
            writeThread = new WriteThread();
            writeThread.start();
        }
    }

    /**
     * Called once at setup and again by changeFileOut on each rotation, so every rotation also
     * prunes the directory and opens a new file.
     */
    public static void initLogFile() {
        if (!FileSystem.isDirExists(logDir)) {
            FileSystem.createDir(logDir);
        }
        // isPrintLog records whether the directory exists after the create attempt; when it is
        // false, println stops queuing and no file is opened.
        isPrintLog = FileSystem.isDirExists(logDir);
        System.out.println("Log initLog isPrintLog = " + isPrintLog);

        Vector tempLog = getHistoryLog(logDir);
        // With 15 or more entries in the directory, the first name in the listing is deleted
        // before a new file is added; the order comes from the file system, and only one entry
        // goes per call.
        if (tempLog != null && tempLog.size() >= LOG_MAX_QUANTITY) {
            System.out.println("delete log file name = "
                    + ((String) tempLog.elementAt(0)));
            FileBrowserManager.deleteFile(((String) tempLog.elementAt(0)));
        }
        StringBuffer logFileFullName = null;
        if ((isPrintLog) && (!"".equals(logDir))) {
            logFileFullName = new StringBuffer(logDir);
        }

        if (logFileFullName == null) {
            return;
        }

        if (isPrintLog) {
            // The name is log_ plus the current time stamp plus .log, appended to logDir to form
            // the full path passed to openAddFile.
            logFileName = "log_" + TimeFormat.getNowtime2(0) + ".log";
            logFile = FileSystem.openAddFile(logFileFullName.append(
                    logFileName).toString());
        } else {
            System.out.println("Log initLog failure");
        }
    }

    /**
     * get the log file name.
     * 
     * @param dir
     *            the log directory.
     * @return Vector the vector contains the log file names.
     */
    private static Vector getHistoryLog(String dir) {
        Vector vector = new Vector();
        Enumeration eum = null;
        FileConnection fc = null;
        try {
            // dir must end in a separator, because listed names are appended to it directly; on
            // IOException the entries collected so far are returned, possibly none, never null.
            fc = (FileConnection) Connector.open(dir, Connector.READ_WRITE);
            eum = fc.list();
            while (eum.hasMoreElements()) {
                String file = (String) eum.nextElement();
                file = dir + file;
                vector.addElement(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException fc_close) {
                    fc_close.printStackTrace();
                }
            }
        }

        return vector;
    }

    /**
     * Takes effect on the next println: lower levels still reach the console but are not queued
     * for the file. initLog also reads it.
     */
    public static void setLogLevel(final int arg) {
        logLevel = arg;
    }

    /**
     * initLogFile reads this, so it must be set before that call; it must end with a separator,
     * since names are appended to it.
     */
    public static void setLogDir(final String dir) {
        logDir = dir;
    }

    public static String getLogDir() {
        return logDir;
    }

    /**
     * The thread sees threadRun false at its next loop check, after any write in progress or a
     * sleep of up to 200 ms; lines still in pendingLogs stay there.
     */
    public static synchronized void closeLog(boolean isWrite) {
        threadRun = false;
        writeThread = null;
        closeLogWrite(isWrite);
    }

    /**
     * isWrite true writes the last formatted line before closing; changeFileOut passes false.
     */
    public static synchronized void closeLogWrite(boolean isWrite) {
        if (logFile != null) {
            if (isWrite && logs != null) {
                write(logs);
            }
            logFile.close();
            logFile = null;
        }
    }

    /**
     * Every level method forwards to println and returns its result, which is always 0.
     */
    public static int v(final String tag, final String msg) {
        return println(VERBOSE, tag, msg, null);
    }

    public static int v(final String tag, final String msg,
            final Throwable tr) {
        return println(VERBOSE, tag, msg, tr);
    }

    public static int v(final String tag, final Throwable tr) {
        return println(VERBOSE, tag, null, tr);
    }

    public static int d(final String tag, final String msg) {
        return println(DEBUG, tag, msg, null);
    }

    public static int d(final String tag, final String msg,
            final Throwable tr) {
        return println(DEBUG, tag, msg, tr);
    }

    public static int d(final String tag, final Throwable tr) {
        return println(DEBUG, tag, null, tr);
    }

    public static int i(final String tag, final String msg) {
        return println(INFO, tag, msg, null);
    }

    public static int i(final String tag, final String msg, final Throwable tr) {
        return println(INFO, tag, msg, tr);
    }

    public static int i(final String tag, final Throwable tr) {
        return println(INFO, tag, null, tr);
    }

    public static int w(final String tag, final String msg) {
        return println(WARN, tag, msg, null);
    }

    public static int w(final String tag, final String msg, final Throwable tr) {
        return println(WARN, tag, msg, tr);
    }

    public static int w(final String tag, final Throwable tr) {
        return println(WARN, tag, null, tr);
    }

    public static int e(final String tag, final String msg) {
        return println(ERROR, tag, msg, null);
    }

    public static int e(final String tag, final String msg,
            final Throwable tr) {
        return println(ERROR, tag, msg, tr);
    }

    public static int e(final String tag, final Throwable tr) {
        return println(ERROR, tag, null, tr);
    }

    /**
     * Returns only the throwable's toString, not its frames; tr must be non-null, as println
     * ensures before calling.
     */
    private static String getStackTraceString(final Throwable tr) {
        String result = "";
        result = tr.toString();

        return result;
    }

    /**
     * getMessage may return null, which StringBuffer.append writes as "null".
     */
    private static String getStackMessage(final Throwable tr) {
        String result = "";
        result = tr.getMessage();

        return result;
    }

    /**
     * Example: i("Net", "ok") prints [Inf][Net]ok to the console and, with isPrintLog true and
     * logLevel at INFO or lower, queues " [Inf] [<current thread>] Net: ok" plus a newline.
     */
    private static synchronized int println(final int priority,
            final String tag, final String msg, final Throwable tr) {
        // With a throwable, the console line ends in a newline and printStackTrace writes the
        // trace after it.
        if (tr != null) {
            outLogs.append("[").append(levelString(priority)).append("][")
                    .append(tag).append("]").append(msg).append("\n");
            System.out.println(outLogs.toString());
            tr.printStackTrace();
        } else {
            outLogs.append("[").append(levelString(priority)).append("][")
                    .append(tag).append("]").append(msg);
            System.out.println(outLogs.toString());
        }
        outLogs.delete(0, outLogs.length());
        if ((!isPrintLog) || (priority < logLevel)) {
            return 0;
        }
        // A fresh buffer for each line, because pendingLogs holds the queued object until write
        // empties it.
        logs = new StringBuffer();
        logs.append(" [").append(levelString(priority)).append("]");
        logs.append(" [").append(Thread.currentThread()).append("]");
        // With no message the tag is left out and the file gets only the throwable's string and
        // message; with neither, the line holds just the level and thread.
        if ((msg == null) || (msg.equals(""))) {
            if (tr != null) {
                logs.append(getStackTraceString(tr));
                logs.append(" | ").append(getStackMessage(tr));
            }
        } else {
            logs.append(" ").append(tag).append(": ").append(msg);
            if (tr != null) {
                logs.append('\n');
                logs.append(getStackTraceString(tr));
                logs.append(" | ").append(getStackMessage(tr));
            }
        }
        logs.append("\n");
        trace2(logs);

        return 0;
    }

    /**
     * Rotates before writing until the current file is no larger than LOG_FILE_MAX_SIZE bytes;
     * each rotation opens a fresh file, which ends the loop unless that file already exceeds the
     * limit.
     */
    private static void write(final StringBuffer log) {
        try {
            do {
                if (logFile.size() > LOG_FILE_MAX_SIZE) {
                    System.out.println("changeFileOut start");
                    changeFileOut();
                } else {
                    break;
                }
            } while (true);
            // After writing, the buffer is emptied, so writing the same object again, as
            // closeLogWrite may, adds nothing.
            logFile.write(log.toString().getBytes("UTF-8"));
            log.delete(0, log.length());
        } catch (Exception e) {
            e.printStackTrace();
            changeFileOut();
        }
    }

    /**
     * Closes without writing logs, so the line being written is not added twice, then initLogFile
     * prunes the directory and opens a new timestamped file.
     */
    private static void changeFileOut() {
        closeLogWrite(false);
        initLogFile();
    }

    /**
     * Starts the time statistics.
     */
    public static void startTime() {
        startTimeMs = System.currentTimeMillis();
    }

    /**
     * Ends the time statistics and print the time.
     */
    public static void endTime(final String name) {
        endTimeMs = System.currentTimeMillis();
        System.out.println(name + " time cost:" + (endTimeMs - startTimeMs)
                + " ms.");
    }

    /**
     * When more than maxLogSize (200) lines wait, the oldest is dropped before adding, so the
     * queue stays at 201 at most. Example: at 201 one is removed and one added, leaving 201. Lines
     * queued here skip the level check.
     */
    public static void trace2(final StringBuffer msg) {
        synchronized (pendingLogs) {
            if (pendingLogs.size() > maxLogSize) {
                pendingLogs.removeElementAt(0);
            }
            pendingLogs.addElement(msg);
        }
    }

    /**
     * Each level constant gets a three-letter tag; any other value gives NoLevel.
     */
    private static String levelString(final int level) {
        String result;

        switch (level) {
        case Log.VERBOSE:
            result = "Ver";
            break;
        case Log.DEBUG:
            result = "Deb";
            break;
        case Log.INFO:
            result = "Inf";
            break;
        case Log.WARN:
            result = "War";
            break;
        case Log.ERROR:
            result = "Err";
            break;
        default:
            result = "NoLevel";
            break;
        }

        return result;
    }

    /**
     * Takes the head of pendingLogs under its lock and writes outside it, so trace2 callers do not
     * wait on file I/O; it polls every 200 ms while the queue is empty.
     */
    private static class WriteThread extends Thread {
        @Override
        public void run() {
            System.out.println("WriteThread start");
            while (threadRun) {
                StringBuffer tempLine = null;
                synchronized (pendingLogs) {
                    if (pendingLogs.size() > 0) {
                        tempLine = (StringBuffer) pendingLogs.elementAt(0);
                        pendingLogs.removeElementAt(0);
                    }
                }
                if (tempLine != null) {
                    write(tempLine);
                } else {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
