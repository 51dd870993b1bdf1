package com.sdk.commplatform.dynamic.android;

/**
 * The request was refused by the platform.
 */
class Commplatform$82$4 implements Runnable {
    final Commplatform$82 parent;

    Commplatform$82$4(Commplatform$82 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.callback.callback(-1, null);
    }
}
