/*
 * Implemented by the code that runs a download thread. onDownFinished reports by task id, while
 * onProcess and onDownError pass the task's info.
 */
package com.huawei.ability.download;

/**
 * Told how one download thread goes.
 */
public interface DownLoadThreadListener
{
    /** failReason is one of the add codes ("0" ok); data is an empty array on success. */
    void onDownFinished(boolean success, String failReason, int taskID, byte[] data);

    void onProcess(DownLoadTaskInfo task);

    void onDownError(DownLoadTaskInfo task, int errorCode);
}
