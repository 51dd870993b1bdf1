package com.sdk.commplatform.dynamic.android;

/**
 * The request could not connect.
 */
class Commplatform$80$3 implements Runnable {
    final Commplatform$80 parent;

    Commplatform$80$3(Commplatform$80 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.callback.callback(-1, null);
    }
}
