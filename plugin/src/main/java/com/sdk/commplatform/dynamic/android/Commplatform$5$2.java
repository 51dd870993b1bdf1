package com.sdk.commplatform.dynamic.android;

/**
 * Init is done and no app update is pending: the game hears so.
 */
class Commplatform$5$2 implements Runnable {
    final Commplatform$5 parent;

    Commplatform$5$2(Commplatform$5 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        Commplatform.initCallback.callback(0, 0);
    }
}
