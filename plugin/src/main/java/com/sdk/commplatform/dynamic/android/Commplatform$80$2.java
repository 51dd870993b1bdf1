package com.sdk.commplatform.dynamic.android;

/**
 * The request got an HTTP error.
 */
class Commplatform$80$2 implements Runnable {
    final Commplatform$80 parent;

    Commplatform$80$2(Commplatform$80 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.callback.callback(-1, null);
    }
}
