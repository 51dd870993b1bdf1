package com.sdk.commplatform.dynamic.android;

/**
 * The request was cancelled.
 */
class Commplatform$80$5 implements Runnable {
    final Commplatform$80 parent;

    Commplatform$80$5(Commplatform$80 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.callback.callback(-1, null);
    }
}
