package com.sdk.commplatform.dynamic.android;

/**
 * The request was cancelled.
 */
class Commplatform$82$5 implements Runnable {
    final Commplatform$82 parent;

    Commplatform$82$5(Commplatform$82 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.callback.callback(-1, null);
    }
}
