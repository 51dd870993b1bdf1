package com.sdk.commplatform.dynamic.android;

/**
 * The request failed.
 */
class Commplatform$82$7 implements Runnable {
    final Commplatform$82 parent;

    Commplatform$82$7(Commplatform$82 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.callback.callback(-1, null);
    }
}
