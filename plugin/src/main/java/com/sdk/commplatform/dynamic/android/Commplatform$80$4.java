package com.sdk.commplatform.dynamic.android;

/**
 * The request was refused by the platform.
 */
class Commplatform$80$4 implements Runnable {
    final Commplatform$80 parent;

    Commplatform$80$4(Commplatform$80 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.callback.callback(-1, null);
    }
}
