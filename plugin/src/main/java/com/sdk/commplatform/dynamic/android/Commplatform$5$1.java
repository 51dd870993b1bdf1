package com.sdk.commplatform.dynamic.android;

/**
 * The platform offers a new app version: its download starts, and init completes once it is
 * installed.
 */
class Commplatform$5$1 implements Runnable {
    final Commplatform$5 parent;

    Commplatform$5$1(Commplatform$5 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        Commplatform.startUpdate(this.parent.commplatform.initInfo.appFile, Commplatform.activity);
    }
}
