package com.sdk.commplatform.dynamic.android;

/**
 * The request could not connect.
 */
class Commplatform$82$3 implements Runnable {
    final Commplatform$82 parent;

    Commplatform$82$3(Commplatform$82 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.callback.callback(-1, null);
    }
}
