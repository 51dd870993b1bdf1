package com.sdk.commplatform.dynamic.android;

/**
 * The request failed.
 */
class Commplatform$80$7 implements Runnable {
    final Commplatform$80 parent;

    Commplatform$80$7(Commplatform$80 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.callback.callback(-1, null);
    }
}
