package com.sdk.commplatform.dynamic.android;

/**
 * The request got an HTTP error.
 */
class Commplatform$82$2 implements Runnable {
    final Commplatform$82 parent;

    Commplatform$82$2(Commplatform$82 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.callback.callback(-1, null);
    }
}
