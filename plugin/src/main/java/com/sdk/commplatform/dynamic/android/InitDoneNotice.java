/*
 * InitSuccessTask posts this to the UI thread. When it runs, it calls the shared initCallback with
 * 0 and 0.
 */
package com.sdk.commplatform.dynamic.android;

/**
 * Init is done and no app update is pending: the game hears so.
 */
class InitDoneNotice implements Runnable {
    final InitSuccessTask parent;

    InitDoneNotice(InitSuccessTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        Commplatform.initCallback.callback(0, 0);
    }
}
