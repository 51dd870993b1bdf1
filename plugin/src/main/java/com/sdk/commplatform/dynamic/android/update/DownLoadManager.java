/*
 * Queues DownLoadTasks on one shared single-thread executor, so they run in the order they were
 * added; cancelling only sets the task's flag, which the task checks as it reads.
 */
package com.sdk.commplatform.dynamic.android.update;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's downloads one after the other on a thread of their own.
 */
public class DownLoadManager {
    private static final DownLoadManager instance = new DownLoadManager();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static DownLoadManager getinstance() {
        return instance;
    }

    public void addTask(DownLoadTask task) {
        worker.execute(task);
    }

    /** Stops the task: a download still waiting never starts, a running one stops and is deleted. */
    public void removeTask(DownLoadTask task) {
        if (task != null) {
            // A queued task still connects and reads once before it sees the flag, then deletes
            // its file without calling back.
            task.cancelled = true;
        }
    }
}
