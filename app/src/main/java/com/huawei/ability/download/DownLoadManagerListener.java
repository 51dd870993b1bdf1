/*
 * Callbacks only, each given the task's info for one stage of its life. The success flags tell
 * whether that step worked, and onProcess carries the percent done and the time used.
 */
package com.huawei.ability.download;

/**
 * The app's view of the download manager: each task's start, progress and end.
 */
public interface DownLoadManagerListener
{
    void onStart(DownLoadTaskInfo task);

    void onContinue(DownLoadTaskInfo task, boolean success);

    void onCancel(DownLoadTaskInfo task, boolean success);

    void onFinish(DownLoadTaskInfo task, String failReason, boolean success);

    void onProcess(DownLoadTaskInfo task, int percent, long usedTime);

    void onStop(DownLoadTaskInfo task, boolean success);
}
