/*
 * Its methods run on the download thread and post messages to the given handler, so the handler's
 * own thread receives them.
 */
package com.sdk.commplatform.dynamic.android.update.updateapp;

import android.os.Handler;

import com.sdk.commplatform.dynamic.android.update.DownLoadTask;
import com.sdk.commplatform.dynamic.java.log.Logger;

import java.io.File;

/**
 * Passes a download's progress (DOWNLOAD_PROCESS, arg1 the percent) and its end (DOWNLOAD_COMPLETE,
 * with the file) to the handler of whoever asked for the update.
 */
public class DownloadCallBack implements DownLoadTask.Callback {
    private final Handler handler;

    public DownloadCallBack(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onProgress(long done, long total) {
        // Computed in long arithmetic: 512000 of 2048000 bytes gives 100*512000/2048000 = 25, and
        // an unknown total of -1 gives 0.
        int percent = total > 0 ? (int) (100 * done / total) : 0;
        handler.obtainMessage(DownloadService.DOWNLOAD_PROCESS, percent, 0).sendToTarget();
    }

    @Override
    public void onComplete(File file) {
        handler.obtainMessage(DownloadService.DOWNLOAD_COMPLETE, file).sendToTarget();
    }

    @Override
    public void onFailed(Exception e) {
        // A failure is only logged; no message goes to the handler.
        Logger.e("DownloadCallBack", "download failed: " + e.getMessage());
    }
}
