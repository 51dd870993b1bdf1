/*
 * InitSuccessTask posts this to the UI thread when the init reply names an update. It passes that
 * reply's appFile and the shared activity to startUpdate.
 */
package com.sdk.commplatform.dynamic.android;

/**
 * The platform offers a new app version: its download starts, and init completes once it is
 * installed.
 */
class AppUpdateStart implements Runnable {
    final InitSuccessTask parent;

    AppUpdateStart(InitSuccessTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        Commplatform.startUpdate(this.parent.commplatform.initInfo.appFile, Commplatform.activity);
    }
}
