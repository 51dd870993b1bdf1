/*
 * A timer task whose every tick builds a new ActiveRecordThread for the same Commplatform.
 */
package com.sdk.commplatform.dynamic.android;

import com.sdk.commplatform.dynamic.java.log.Logger;

import java.util.TimerTask;

/**
 * Each tick starts a new thread for the upload, so the timer thread does not wait for it.
 */
class ActiveRecordTimerTask extends TimerTask {
    @Override
    public void run() {
        (new Thread(new ActiveRecordThread(
                commplatform))).start();
        // This log line is written as soon as the thread starts, before the upload finishes.
        Logger.d("NdCommplatform", "startTimer");
    }

    final Commplatform commplatform;

    ActiveRecordTimerTask(Commplatform commplatform) {
        this.commplatform = commplatform;
    }
}
